/*
 * Drives ConnectForm under Robolectric, filling it through PhoneUser.save, to check three things:
 * OK stores the settings in shared preferences and closes the form; a bad IP or port only shows a
 * toast; cancel and back close the form without storing anything. Storage is checked in two ways:
 * by opening a fresh form and reading its fields, and by looking for KEY_IS_SAVED in the
 * preferences file.
 */
package com.norderen.poptable.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectFormTest {

	private static ConnectForm open() {
		// Each call builds a new activity through create, start and resume, so its fields show
		// whatever the preferences hold at that moment.
		return Robolectric.buildActivity(ConnectForm.class, new Intent(ConnectForm.ACTION_NAME)).setup().get();
	}

	private static EditText field(ConnectForm form, int id) {
		return (EditText) form.findViewById(id);
	}

	private static void assertShows(ConnectForm form, String ip, String port, String user, String password) {
		assertEquals(ip, field(form, R.id.host_ip_text).getText().toString());
		assertEquals(port, field(form, R.id.host_port_text).getText().toString());
		assertEquals(user, field(form, R.id.user_id_text).getText().toString());
		assertEquals(password, field(form, R.id.user_password_text).getText().toString());
	}

	private static boolean saved(ConnectForm form) {
		// Only the presence of the saved flag is checked, not its value.
		return form.getSharedPreferences(ConnectForm.PREFS_NAME, Context.MODE_PRIVATE).contains(ConnectForm.KEY_IS_SAVED);
	}

	@Test
	public void okSavesAndClosesAndTheValuesComeBack() {
		assertTrue(PhoneUser.save("127.0.0.1", "2121", "me", "secret", false).isFinishing());
		assertShows(open(), "127.0.0.1", "2121", "me", "secret");

		ConnectForm form = PhoneUser.save("127.0.0.1", "21", "me", "secret", true);
		// Ticking anonymous replaces the typed me/secret with anonymous in both fields, and those
		// are the values that get stored.
		assertShows(form, "127.0.0.1", "21", "anonymous", "anonymous");
		assertTrue(form.isFinishing());
		form = open();
		assertTrue(((CheckBox) form.findViewById(R.id.is_anonymous_button)).isChecked());
		assertShows(form, "127.0.0.1", "21", "anonymous", "anonymous");
	}

	@Test
	public void aWrongIpOrPortToastsItsMessageAndSavesNothing() {
		String[][] cases = { { "127.0.1", "21" }, { "127.0.0.256", "21" }, { "127.0.0.1", "65536" }, { "127.0.0.1", "" } };
		for (String[] values : cases) {
			ConnectForm form = PhoneUser.save(values[0], values[1], "me", "secret", false);
			// The two bad IPs keep port 21, so the IP message is expected for them; the port cases
			// are 65536, one past the largest TCP port, and an empty string.
			int message = values[1].equals("21") ? R.string.message_host_ip_invalid : R.string.message_host_port_invalid;
			assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
			assertFalse(saved(form));
		}
	}

	@Test
	public void cancelAndBackCloseWithoutSaving() {
		ConnectForm form = open();
		field(form, R.id.host_ip_text).setText("127.0.0.1");
		form.findViewById(R.id.setting_cancel_button).performClick();
		assertTrue(form.isFinishing());
		form = open();
		form.onBackPressed();
		assertTrue(form.isFinishing());
		assertFalse(saved(form));
	}
}
