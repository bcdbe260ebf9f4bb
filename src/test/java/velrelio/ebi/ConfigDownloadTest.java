/*
 * Tests the menu's config download against a loopback HttpServer that each test starts on a free
 * port. Before each test, the bundled config is rewritten so its URL points at that server, stored
 * as the app's config and loaded with initMenu. The download helper sets the status and body the
 * handler will serve, clicks the menu entry, and pumps the main looper until the progress dialog
 * closes. The two static volatile fields are written by the test thread and read by the server's
 * handler thread.
 */
package velrelio.ebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The config download, served by a loopback server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {
	private static volatile int s_status;
	private static volatile String s_body;
	private HttpServer m_server;
	private String m_stored;

	@Before
	public void serveAndPointUrlConfAtIt() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress() when
		// the URL is built.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/config.xml", exchange -> {
			byte[] body = s_body.getBytes("UTF-8");
			// For 404, a length of -1 announces no body; the test pairs 404 with an empty body, so
			// the write below sends nothing.
			exchange.sendResponseHeaders(s_status, s_status == 404 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		m_server.start();
		// Only the URL inside the bundled XML changes, so m_stored has the bundled config's
		// version and items.
		m_stored = StartAndMenuTest.bundledConfig().replace("http://localhost:8080/config.xml",
				"http://127.0.0.1:" + m_server.getAddress().getPort() + "/config.xml");
		StartAndMenuTest.writeStoredConfig(m_stored);
		EbiApplication.initMenu();
	}

	@After
	public void stopServer() {
		m_server.stop(0);
	}

	/** Picks "download" in the options menu and waits until the progress dialog closes. */
	static void download(MainActivity main, int status, String body) throws Exception {
		s_status = status;
		s_body = body;
		// Resetting here lets a test check whether this download alone raised a toast.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.action_conf_download);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds in all, and idles the main
		// looper each time so that work posted back from the download can run and close the
		// dialog.
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void onlyAHigherVersionIsInstalled() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// This config has the stored version but different SMS text; the assertions show it is not
		// installed and raises no toast, so an equal version doesn't replace the menu.
		download(main, 200, m_stored.replace("<sms>STATUS</sms>", "<sms>STATE</sms>"));
		assertNull(ShadowToast.getLatestToast());
		assertEquals("STATUS", EbiApplication.getMenu().getItems()[1].getSmsText());
		assertEquals(m_stored, StartAndMenuTest.stored());

		// The stub server's config file; the assertions below show it is version 2 with three
		// top-level items, the second keyed alarm.
		String newer = new String(Files.readAllBytes(new File("stubs/config-server/config.xml").toPath()), "UTF-8");
		// a recreated activity reloads its restored menu
		main = controller.recreate().get();
		download(main, 200, newer);
		assertEquals("The new configuration is active", ShadowToast.getTextOfLatestToast());
		assertEquals(2, EbiApplication.getMenu().getVersion());
		assertEquals(newer, StartAndMenuTest.stored());
		ListView list = (ListView) main.findViewById(R.id.lvMenu);
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("alarm", ((MenuItem) list.getItemAtPosition(1)).getKey());
	}

	@Test
	public void notFoundAndBadXmlAreToastedAndChangeNothing() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Each failure toasts its own message; afterwards the menu is still version 1 and the
		// stored file is unchanged.
		download(main, 404, "");
		assertEquals("The configuration was not found (404)", ShadowToast.getTextOfLatestToast());
		download(main, 200, "this is not a configuration");
		assertEquals("The configuration is not valid XML", ShadowToast.getTextOfLatestToast());
		assertEquals(1, EbiApplication.getMenu().getVersion());
		assertEquals(m_stored, StartAndMenuTest.stored());
	}
}
