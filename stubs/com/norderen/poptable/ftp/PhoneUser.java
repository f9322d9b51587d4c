package com.norderen.poptable.ftp;

// The start, not part of the app: plays the phone and its user under Robolectric with the app's
// real activities. Run by the README's start command, not by the plain test command.
// Inputs: -Dhost -Dport -Duser -Dpassword (or -Danonymous=true) -Dimages=a.jpg,b.jpg

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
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

		ConnectForm settings = Robolectric.buildActivity(ConnectForm.class, new Intent(ConnectForm.ACTION_NAME)).setup().get();
		((EditText) settings.findViewById(R.id.host_ip_text)).setText(System.getProperty("host", "127.0.0.1"));
		((EditText) settings.findViewById(R.id.host_port_text)).setText(System.getProperty("port", "21"));
		if (Boolean.getBoolean("anonymous")) {
			settings.findViewById(R.id.is_anonymous_button).performClick();
		} else {
			((EditText) settings.findViewById(R.id.user_id_text)).setText(System.getProperty("user", ""));
			((EditText) settings.findViewById(R.id.user_password_text)).setText(System.getProperty("password", ""));
		}
		settings.findViewById(R.id.setting_ok_btn).performClick();

		ArrayList<Uri> images = new ArrayList<Uri>();
		for (String path : System.getProperty("images", "").split(",")) {
			images.add(MediaStoreStub.uriOf(new File(path)));
		}
		Intent share = new Intent(images.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/*");
		if (images.size() == 1) {
			share.putExtra(Intent.EXTRA_STREAM, images.get(0));
		} else {
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
		}
		SendForm send = Robolectric.buildActivity(SendForm.class, share).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) send.findViewById(R.id.selected_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.filename);
			System.out.println("shown: " + name.getText());
		}

		send.findViewById(R.id.send_ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
