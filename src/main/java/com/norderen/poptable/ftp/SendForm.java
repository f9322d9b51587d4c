/*
 * Receives images shared from other apps, shows them in a grid, and uploads them to an FTP server
 * using the settings ConnectForm saved. At creation a background task collects the shared image
 * URIs into mItemList and then fills the grid. That list stays the shared state that both the grid
 * and the upload read. The send button runs doSend on a background task. doSend's integer result
 * is turned into a dialog message on the UI thread. The settings button opens ConnectForm through
 * its intent action.
 */
package com.norderen.poptable.ftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.norderen.poptable.ftp.adapter.GridViewItemAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class SendForm extends Activity {

	/**
	 * Stays null until loadSelectedItems runs; it is filled on a background thread, then read by
	 * setGridView and doSend.
	 */
	private List<Uri> mItemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendform);

		// The grid is built only in this task's onPostExecute, after the list exists.
		new LoadSelectedItemsAsyncTask().execute((Void)null);
	}
	void loadSelectedItems() {
		
		mItemList = new ArrayList<Uri>();
		
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();

	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendImage(intent); // Handle single image being sent
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendMultipleImages(intent); // Handle multiple images being sent
	        }
	    }
	}
	
	void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        mItemList.add(imageUri);
	    }
	}

	void handleSendMultipleImages(Intent intent) {
	    ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if (imageUris != null) {
	        mItemList.addAll(imageUris);
	    }
	}
	
	/**
	 * Does nothing if the current layout has no loading view.
	 */
	private void showLoading(boolean bShow) {
		View mLayout = findViewById(R.id.loading_layout);
		
		if(mLayout != null) {
			if(bShow) {
				mLayout.setVisibility(View.VISIBLE);
			} else {
				mLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void setGridView() {
		GridView gridview = (GridView) findViewById(R.id.selected_view);
		gridview.setAdapter(new GridViewItemAdapter(this, R.layout.send_item, mItemList));
	}
	
	public void onClick_connection_setting_button(View v) {
		doSetting();
	}
	
	public void onClick_send_cancel_button(View v) {
		finish();
	}
	
	/**
	 * The upload runs off the UI thread, and its result code reaches onPostExecute.
	 */
	public void onClick_send_ok_button(View v) {
		
		new FTPSendAsyncTask().execute((Void)null);
	}
	
	// Returns 0 on success, 1 if no connection info is saved, 2 if login fails, -1 on connection or transfer errors
	private int doSend() {
		String host_ip = "";
		String host_port = "";
		String user_id = "";
		String user_password = "";
		try {
		    SharedPreferences settings = getSharedPreferences(ConnectForm.PREFS_NAME, Context.MODE_PRIVATE);
			
		    boolean isSaved = settings.getBoolean(ConnectForm.KEY_IS_SAVED, false);
		    // Returns 1 before any network work when ConnectForm has never saved.
		    if(isSaved){
		    	host_ip = settings.getString(ConnectForm.KEY_HOST_IP, "");
			    host_port = settings.getString(ConnectForm.KEY_HOST_PORT, "");
			    boolean is_anonymous = settings.getBoolean(ConnectForm.KEY_IS_ANONYMOUS, false);
			    if(is_anonymous){
			    	user_id="anonymous";
			    } else {
			    	user_id = settings.getString(ConnectForm.KEY_USER_ID, "");
			    }
			    
			    if(is_anonymous){
			    	// Anonymous login sends the user.name system property plus "@" and the local
			    	// host name, ignoring the stored password; if the host name lookup throws, the
			    	// result is -1.
			    	user_password = System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName();
			    } else {
			    	user_password = settings.getString(ConnectForm.KEY_USER_PASSWORD, "");
			    }
			} else {
		    	return 1;
		    }
		} catch (UnknownHostException e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
		    
		FTPClient mFTPClient = new FTPClient();
		
		mFTPClient.setControlKeepAliveTimeout(300);
		mFTPClient.setDataTimeout(300);
		// A transfer buffer of 1024*1024 = 1048576 bytes.
		mFTPClient.setBufferSize(1024*1024);
		mFTPClient.setAutodetectUTF8(true);
		mFTPClient.setControlEncoding("UTF-8");
		// In passive mode the client opens each data connection to the server.
		mFTPClient.enterLocalPassiveMode();
		
		// connect to the server
		try {
			// ConnectForm checked the port string before saving it.
			mFTPClient.connect(host_ip, Integer.parseInt(host_port));
			
			// Connect to ftp server and check if connected
			int reply = mFTPClient.getReplyCode();

			// If the server's greeting is not a positive completion, the client disconnects and
			// the result is -1.
			if (!FTPReply.isPositiveCompletion(reply)) {
				mFTPClient.disconnect();
		        return -1;
		    }
			
		} catch (SocketException e) {
			if (mFTPClient.isConnected()) {
				try {
					mFTPClient.disconnect();
				} catch (IOException err) {
				}
			}

			return -1;
				    
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		try {
			// Login
			if (!mFTPClient.login(user_id, user_password)) {
				return 2;
			}
			
			// Binary mode stops the image bytes from being changed by ASCII line-ending
			// conversion.
			mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			for(Uri item : mItemList) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// The media path is used only to name the remote file:
				// "/sdcard/DCIM/Camera/IMG_1.jpg" is stored as "IMG_1.jpg" in the server's current
				// directory, and the bytes come from the content resolver stream.
				Cursor cursor = managedQuery(item, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String imgPath = cursor.getString(column_index);
				File imgFile = new File(imgPath);
				InputStream stream = getContentResolver().openInputStream(item);
				try {
					// The first failed store ends the loop with -1, and images already sent stay
					// on the server; the stream is closed either way.
					if (!mFTPClient.storeFile(imgFile.getName(), stream)) {
						return -1;
					}
				} finally {
					stream.close();
				}
			}
			
		} catch (SocketException e) {
			if (mFTPClient.isConnected()) {
				try {
					mFTPClient.disconnect();
				} catch (IOException err) {
				}
			}
				
			return -1;
				    
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (RuntimeException e) {
			// A shared image that the media store gives no file path for
			e.printStackTrace();
			return -1;
		} finally {
			// Runs on every path after connecting, including the login failure that returns 2;
			// errors here are swallowed so the result code already chosen is kept.
			try {
				if (mFTPClient.isConnected()) {
					mFTPClient.noop();
					mFTPClient.logout();
					mFTPClient.disconnect();
				}
			} catch (IOException err) {
			    // do nothing
			}
		}
	    
		// Reached only after every item in mItemList was stored.
		return 0;
	}
	
	private void doSetting(){
		Intent setting = new Intent(ConnectForm.ACTION_NAME);
		startActivity(setting);
	}
	
	/**
	 * The loading view is shown for the whole upload, and the result is mapped to a message.
	 */
	private class FTPSendAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
        	showLoading(true);     
        }

        @Override
        protected Integer doInBackground(Void... params) {
            
            return doSend();
        } 

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
        	showLoading(false);
        	
        	switch(result){
	    	case 0:
	    		makeMessage(getString(R.string.message_completed_transfer));
	    		break;
	    	case -1:
	    		makeMessage(getString(R.string.message_check_server_status));
	    		break;
	    	case 2:
	    		makeMessage(getString(R.string.message_wrong_connect_infomation));
	    		break;
	    	case 1:
	    		makeMessage(getString(R.string.message_not_exist_connect_infomation));
	    		break;
	    	default:
	    		break;
	    	}
        }
    }
	
	/**
	 * onPostExecute runs on the UI thread after the list is complete, so setGridView sees every
	 * item.
	 */
	private class LoadSelectedItemsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        	showLoading(true);     
        }

        @Override
        protected Void doInBackground(Void... params) {
            
        	loadSelectedItems();
            
            return null;
        } 

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
        	setGridView();
        	showLoading(false);
        }
    }
	
	/**
	 * Shows the text in a dialog whose single close button dismisses it.
	 */
	private void makeMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message)
		                  .setPositiveButton(R.string.message_close, new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface dialog, int id) {
		                    	  dialog.dismiss();
		                      }
		                  });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
