/*
 * Runs SendForm under Robolectric against a real Apache FtpServer on the loopback address, sharing
 * PNG files the way another app would, through PhoneUser and the MediaStoreStub content provider.
 * Each test builds images in a temporary folder and shares them. It then checks the thumbnail grid
 * or the header and cancel buttons, or taps OK and reads the message of the last alert dialog.
 * Upload tests first store connection settings by driving ConnectForm, then compare the bytes that
 * land in the server's home folder with the originals. AsyncTask work is forced to run inline, so
 * a click followed by one idle of the main looper completes the whole transfer.
 */
package com.norderen.poptable.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SendFormTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer server;
	private File home;
	private String port;

	@Before
	public void setUp() {
		// Runs AsyncTask jobs on the calling thread instead of a pool, so the upload finishes
		// before send() looks for its dialog.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStoreStub.AUTHORITY);
	}

	@After
	public void stopServer() {
		// Null when the test never called startServer.
		if (server != null) {
			server.stop();
		}
	}

	/** A real FTP server on this machine with the users me/secret and anonymous, both writing to home, and reader, who may not write. */
	private void startServer() throws Exception {
		home = folder.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick any free port; the real one is only known after start, so it
		// is read back at the end of this method.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		for (String name : new String[] { "me", "anonymous", "reader" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword("secret");
			user.setHomeDirectory(home.getPath());
			// Every user gets the same password and home folder; only reader lacks
			// WritePermission, so its login succeeds but its uploads are refused.
			if (!name.equals("reader")) {
				user.setAuthorities(Collections.singletonList(new WritePermission()));
			}
			users.save(user);
		}
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		port = String.valueOf(factory.getListener("default").getPort());
	}

	private File image(String name, int rgb) throws Exception {
		// Each image is 8 by 6 with one corner pixel set, so images made with different colors
		// differ in bytes, which the upload comparison relies on.
		BufferedImage picture = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, rgb);
		File file = new File(folder.getRoot(), name);
		ImageIO.write(picture, "png", file);
		return file;
	}

	/** Shares the files as PhoneUser does, and checks that the app's manifest resolves the share to SendForm. */
	private static SendForm share(String type, File... files) {
		SendForm form = PhoneUser.share(type, files);
		// The intent is copied with its explicit component cleared, so resolution goes through the
		// manifest's intent filters rather than straight to SendForm.
		assertEquals(SendForm.class.getName(), resolve(new Intent(form.getIntent()).setComponent(null)));
		return form;
	}

	private static String resolve(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static void assertGridShows(SendForm form, String... names) {
		GridView grid = (GridView) form.findViewById(R.id.selected_view);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			// A null convertView makes the adapter inflate a fresh cell for each position.
			View item = adapter.getView(i, null, grid);
			assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());
			assertEquals(names[i], ((TextView) item.findViewById(R.id.filename)).getText().toString());
		}
		// The loading layout must be hidden once the images have loaded.
		assertEquals(View.GONE, form.findViewById(R.id.loading_layout).getVisibility());
	}

	private static String send(SendForm form) {
		form.findViewById(R.id.send_ok_btn).performClick();
		// Idling the main looper runs what the click posted, including the result dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void sharedImagesShowInTheGrid() throws Exception {
		assertGridShows(share("image/png", image("one.png", 0xff0000)), "one.png");
		assertGridShows(share("image/*", image("a.png", 0xff), image("b.png", 0xff00)), "a.png", "b.png");
	}

	@Test
	public void aShareThatIsNoImageShowsAnEmptyGrid() throws Exception {
		// PhoneUser.share is called directly, which skips the manifest check that the local share
		// helper adds.
		SendForm form = PhoneUser.share("text/plain", image("a.png", 0));
		assertGridShows(form);
	}

	@Test
	public void theHeaderButtonOpensConnectForm() throws Exception {
		SendForm form = share("image/png", image("a.png", 0));
		form.findViewById(R.id.connection_setting_button).performClick();
		// The intent started by the click is resolved like a share, so this passes for any intent
		// the manifest maps to ConnectForm.
		assertEquals(ConnectForm.class.getName(), resolve(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void cancelCloses() throws Exception {
		SendForm form = share("image/png", image("a.png", 0));
		form.findViewById(R.id.send_cancel_button).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void okUploadsEveryImageUnderItsName() throws Exception {
		startServer();
		PhoneUser.save("127.0.0.1", port, "me", "secret", false);
		File a = image("a.png", 0xff), b = image("b.png", 0xff00);
		SendForm form = share("image/png", a, b);
		assertEquals(form.getString(R.string.message_completed_transfer), send(form));
		for (File file : new File[] { a, b }) {
			// Each file must arrive in the server's home under its own name, with identical bytes.
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(home, file.getName()).toPath()));
		}
	}

	@Test
	public void okUploadsAsAnonymous() throws Exception {
		startServer();
		PhoneUser.save("127.0.0.1", port, "", "", true);
		SendForm form = share("image/png", image("a.png", 0xff));
		assertEquals(form.getString(R.string.message_completed_transfer), send(form));
		assertTrue(new File(home, "a.png").exists());
	}

	@Test
	public void eachFailureShowsItsMessage() throws Exception {
		// One form is reused across four sends, each preceded by a different setup: no saved
		// settings, a wrong password, a user without write access, and a stopped server. The
		// expected message changes with each setup.
		SendForm form = share("image/png", image("a.png", 0xff));
		assertEquals(form.getString(R.string.message_not_exist_connect_infomation), send(form));

		startServer();
		PhoneUser.save("127.0.0.1", port, "me", "wrong", false);
		assertEquals(form.getString(R.string.message_wrong_connect_infomation), send(form));

		PhoneUser.save("127.0.0.1", port, "reader", "secret", false);
		assertEquals(form.getString(R.string.message_check_server_status), send(form));
		// The refused upload must leave no file behind in home.
		assertEquals(0, home.list().length);

		server.stop();
		assertEquals(form.getString(R.string.message_check_server_status), send(form));
	}

	@Test
	public void anImageWithNoMediaPathShowsNoOtherNameAndFailsToSend() throws Exception {
		startServer();
		PhoneUser.save("127.0.0.1", port, "me", "secret", false);
		// The first Uri goes through the stub media store; the second is a plain file Uri, which
		// the stub never sees.
		ArrayList<Uri> images = new ArrayList<Uri>(Arrays.asList(MediaStoreStub.uriOf(image("a.png", 0xff)), Uri.fromFile(image("b.png", 0xff00))));
		SendForm form = PhoneUser.share("image/png", images);
		GridView grid = (GridView) form.findViewById(R.id.selected_view);
		// The cell for the second image is built by recycling the first image's view, so an empty
		// name shows that "a.png" was not carried over from it.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.filename)).getText().toString());
		assertEquals(form.getString(R.string.message_check_server_status), send(form));
	}
}
