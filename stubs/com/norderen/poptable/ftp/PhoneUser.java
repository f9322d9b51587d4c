package com.norderen.poptable.ftp;

// The start, not part of the app: plays the phone and its user under Robolectric with the app's
// real activities. Run by the README's start command, not by the plain test command.
// Inputs: -Dhost -Dport -Duser -Dpassword (or -Danonymous=true) -Dimages=a.jpg,b.jpg

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhoneUser {

	@Test
	public void run() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStoreStub.AUTHORITY);

		save(System.getProperty("host", "127.0.0.1"), System.getProperty("port", "21"), System.getProperty("user", ""),
				System.getProperty("password", ""), Boolean.getBoolean("anonymous"));

		ArrayList<File> files = new ArrayList<File>();
		for (String path : System.getProperty("images", "").split(",")) {
			files.add(new File(path));
		}
		SendForm send = share("image/*", files.toArray(new File[0]));
		GridView grid = (GridView) send.findViewById(R.id.selected_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.filename);
			System.out.println("shown: " + name.getText());
		}

		send.findViewById(R.id.send_ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Opens ConnectForm, types the settings, ticks anonymous if asked, and taps OK. */
	static ConnectForm save(String ip, String port, String user, String password, boolean anonymous) {
		ConnectForm form = Robolectric.buildActivity(ConnectForm.class, new Intent(ConnectForm.ACTION_NAME)).setup().get();
		((EditText) form.findViewById(R.id.host_ip_text)).setText(ip);
		((EditText) form.findViewById(R.id.host_port_text)).setText(port);
		((EditText) form.findViewById(R.id.user_id_text)).setText(user);
		((EditText) form.findViewById(R.id.user_password_text)).setText(password);
		if (anonymous) {
			form.findViewById(R.id.is_anonymous_button).performClick();
		}
		form.findViewById(R.id.setting_ok_btn).performClick();
		return form;
	}

	/** Shares the files to SendForm through the media store. */
	static SendForm share(String type, File... files) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		for (File file : files) {
			images.add(MediaStoreStub.uriOf(file));
		}
		return share(type, images);
	}

	/** Shares the images to SendForm as another app does (one: ACTION_SEND; more: ACTION_SEND_MULTIPLE) and lets it load. */
	static SendForm share(String type, ArrayList<Uri> images) {
		Intent share = new Intent(images.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(type);
		if (images.size() == 1) {
			share.putExtra(Intent.EXTRA_STREAM, images.get(0));
		} else {
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
		}
		SendForm send = Robolectric.buildActivity(SendForm.class, share).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return send;
	}
}
