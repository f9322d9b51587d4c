/*
 * Lets the user enter FTP connection settings (host IP, port, user id, password and an anonymous
 * flag) and keeps them in a private SharedPreferences file. SendForm reads these settings back
 * under the same keys when it uploads. onCreate fills the form from the stored values, but only if
 * the saved flag is set. The OK and save buttons check the IP and port, write every field, commit
 * and close the screen. A failed check leaves the screen open so the user can correct it.
 */
package com.norderen.poptable.ftp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class ConnectForm extends Activity {

	/**
	 * SendForm.doSetting builds an Intent with this action to open the settings screen.
	 */
	public static final String ACTION_NAME = "com.norderen.poptable.ftp.intent.action.SETTING";
	/**
	 * SendForm.doSend opens the same file with this name, so renaming it would cut SendForm off
	 * from the settings.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String KEY_HOST_IP     = "HOST_IP" ;
	public static final String KEY_HOST_PORT     = "HOST_PORT" ;
	public static final String KEY_USER_ID     = "USER_ID" ;
	public static final String KEY_USER_PASSWORD     = "USER_PASSWORD" ;
	public static final String KEY_IS_ANONYMOUS = "IS_ANONYMOUS";
	/**
	 * Marks that the other keys were written; onCreate here and SendForm.doSend both check it
	 * before reading anything else.
	 */
	public static final String KEY_IS_SAVED     = "IS_SAVED" ;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connectform);
        
        final EditText host_ip_text = (EditText)findViewById(R.id.host_ip_text);
		final EditText host_port_text = (EditText)findViewById(R.id.host_port_text);
		final EditText user_id_text = (EditText)findViewById(R.id.user_id_text);
		final EditText user_password_text = (EditText)findViewById(R.id.user_password_text);
		final CheckBox is_anonymous_button = (CheckBox)findViewById(R.id.is_anonymous_button);
		
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  
		// Read the Preferences
		boolean isSaved = settings.getBoolean(KEY_IS_SAVED, false);
		// On first use nothing is stored, so the fields keep whatever the layout gives them.
		if(isSaved) {
			host_ip_text.setText(settings.getString(KEY_HOST_IP, ""));
			host_port_text.setText(settings.getString(KEY_HOST_PORT, ""));
			boolean isAnonymous = settings.getBoolean(KEY_IS_ANONYMOUS, false);
			is_anonymous_button.setChecked(isAnonymous);
			// With anonymous on, the form shows "anonymous" in both fields even though the typed
			// id and password are still stored.
			if(isAnonymous){
				user_id_text.setText("anonymous");
				user_password_text.setText("anonymous");
			} else {
				user_id_text.setText(settings.getString(KEY_USER_ID, ""));
				user_password_text.setText(settings.getString(KEY_USER_PASSWORD, ""));
			}
		}

    }
    
    /**
     * Closes without writing anything, so unsaved edits are lost; the cancel button goes through
     * here too.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    /**
     * Goes through the same validation as save, so OK can't store an invalid address or port.
     */
    public void onClick_setting_ok_button(View v){
    	onClick_save_button(v);
    }
    
    public void onClick_setting_cancel_button(View v){
    	onBackPressed();
    }
    
    /**
     * Each invalid input shows a toast and returns before the editor opens, so nothing stored
     * changes; finish happens only after commit.
     */
    public void onClick_save_button(View v) {
		
		EditText host_ip_text = (EditText)findViewById(R.id.host_ip_text);
		EditText host_port_text = (EditText)findViewById(R.id.host_port_text);
		EditText user_id_text = (EditText)findViewById(R.id.user_id_text);
		EditText user_password_text = (EditText)findViewById(R.id.user_password_text);
		CheckBox is_anonymous_button = (CheckBox)findViewById(R.id.is_anonymous_button);
		
		String host_ip = host_ip_text.getText().toString();
		String host_port = host_port_text.getText().toString();
		String user_id = user_id_text.getText().toString();
		String user_password = user_password_text.getText().toString();
		
		if(!isValidIPAddress(host_ip)) {
			Toast.makeText(getBaseContext(), getString(R.string.message_host_ip_invalid), Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!isValidPort(host_port)) {
			Toast.makeText(getBaseContext(), getString(R.string.message_host_port_invalid), Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		boolean isSaved = true;
		// This is the flag both readers check, so it must be written together with the values
		// below.
		editor.putBoolean(KEY_IS_SAVED, isSaved);
		
		if(isSaved){
			editor.putString(KEY_HOST_IP, host_ip);
			editor.putString(KEY_HOST_PORT, host_port);
			editor.putString(KEY_USER_ID, user_id);
			editor.putString(KEY_USER_PASSWORD, user_password);
			// The typed id and password are stored next to the flag, so turning anonymous off
			// later brings them back.
			editor.putBoolean(KEY_IS_ANONYMOUS, is_anonymous_button.isChecked());
		} else {
			editor.remove(KEY_HOST_IP);
			editor.remove(KEY_HOST_PORT);
			editor.remove(KEY_USER_ID);
			editor.remove(KEY_USER_PASSWORD);
			editor.remove(KEY_IS_ANONYMOUS);
		}
		
		// Commit the edits!
		editor.commit();
		
		finish();
	}
	
	/**
	 * Only checking the box fills the fields; unchecking leaves "anonymous" in them until the user
	 * edits them.
	 */
	public void onClick_is_anonymous_button(View v) {
		CheckBox is_anonymous_button = (CheckBox)v;
		if(is_anonymous_button.isChecked()){
			EditText user_id_text = (EditText)findViewById(R.id.user_id_text);
			EditText user_password_text = (EditText)findViewById(R.id.user_password_text);
			user_id_text.setText("anonymous");
			user_password_text.setText("anonymous");
		}
	}
    
	private boolean isValidIPAddress(String ipAddress) {
		try {
			boolean result = true;
			String[] ipClasses = ipAddress.split("[.]");
			if(ipClasses.length == 4) {
				for(String ipClass : ipClasses) {
					int num = Integer.parseInt(ipClass);
					if(num < 0 || num > 255){
						result = false;
						break;
					}
				}
			} else {
				result = false;
			}
			
			return result;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Accepts 1 to 65535; "21" passes, while "0" and "70000" fail. An empty or non-numeric string
	 * throws NumberFormatException, which is caught and returns false.
	 */
	private boolean isValidPort(String portString) {
		try {
			boolean result = false;
			int port = Integer.parseInt(portString);
			if(port > 0 && port <= 65535) {
				result = true;
			}
			
			return result;
		} catch (Exception e) {
			return false;
		}
	}
}
