/*
 * Tests what the app does at start and how the main menu behaves. The static helpers read and
 * write the stored config.xml in the files directory and read the bundled raw config;
 * ConfigDownloadTest reuses them. The tests show that a stored config with a lower version or
 * invalid XML is replaced by the bundled file, while a higher version is kept. They also show that
 * SIMs from start are not added twice, and how menu rows, links, the once-per-process welcome
 * dialog and item clicks behave.
 */
package velrelio.ebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import velrelio.ebi.data.Sim;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, main menu and menu navigation. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

	static File storedConfig() {
		return new File(EbiApplication.getContext().getFilesDir(), "config.xml");
	}

	/**
	 * Overwrites the whole stored file; the next initMenu call reads it.
	 */
	static void writeStoredConfig(String xml) throws Exception {
		FileWriter w = new FileWriter(storedConfig());
		w.write(xml);
		w.close();
	}

	/**
	 * Decodes as UTF-8, the same way bundledConfig does, so the two can be compared string for
	 * string.
	 */
	static String stored() throws Exception {
		return new String(Files.readAllBytes(storedConfig().toPath()), "UTF-8");
	}

	static String bundledConfig() throws Exception {
		try (InputStream in = EbiApplication.getContext().getResources().openRawResource(R.raw.config)) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void startLoadsBundledMenuAndSims() throws Exception {
		// This test does no setup; the assertions show that start has already loaded version 1 of
		// the bundled menu and copied it to the stored file.
		MenuItem menu = EbiApplication.getMenu();
		assertEquals(1, menu.getVersion());
		assertEquals("http://localhost:8080/config.xml", menu.getUrlConf());
		assertEquals(2, menu.getItems().length);
		assertEquals("heating", menu.getItems()[0].getKey());
		assertEquals("HEAT OFF", menu.getItems()[0].getItems()[1].getSmsText());
		assertEquals(bundledConfig(), stored());

		ArrayList<Sim> sims = Sim.load();
		assertEquals(2, sims.size());
		assertEquals("Garage", sims.get(0).getName());
		assertEquals("+00100200301", sims.get(0).getPhone());
		// a second start adds no SIM twice
		EbiApplication.initMenu();
		assertEquals(2, Sim.load().size());
	}

	@Test
	public void storedConfigIsKeptOrReplacedByVersion() throws Exception {
		// Version 0 is below the bundled version 1, so initMenu writes the bundled file over it.
		String older = "<config><version value=\"0\"/><menu><item key=\"old\"><sms>OLD</sms></item></menu></config>";
		writeStoredConfig(older);
		EbiApplication.initMenu();
		assertEquals(1, EbiApplication.getMenu().getVersion());
		assertEquals(bundledConfig(), stored());

		// Version 5 is above the bundled one, so the stored file is kept and its single item
		// becomes the menu.
		String newer = older.replace("\"0\"", "\"5\"");
		writeStoredConfig(newer);
		EbiApplication.initMenu();
		assertEquals(5, EbiApplication.getMenu().getVersion());
		assertEquals("old", EbiApplication.getMenu().getItems()[0].getKey());
		assertEquals(newer, stored());

		// Text that isn't XML falls back to the bundled config, which is also written back to the
		// stored file.
		writeStoredConfig("not xml");
		EbiApplication.initMenu();
		assertEquals(1, EbiApplication.getMenu().getVersion());
		assertEquals(bundledConfig(), stored());
	}

	@Test
	public void mainMenuShowsTranslatedRowsLinksAndWelcome() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The title includes the version "1.0", which PublicCallsTest also checks through
		// Helper.getVersion.
		assertEquals("EBI SMS V1.0", activity.getTitle().toString());

		ListView list = (ListView) activity.findViewById(R.id.lvMenu);
		assertEquals(2, list.getChildCount());
		assertEquals("Heating", SimsHistoryTest.text(list.getChildAt(0), R.id.txtLabel));
		assertEquals("Status", SimsHistoryTest.text(list.getChildAt(1), R.id.txtLabel));
		// Heating has a submenu and shows the arrow; Status sends an SMS directly and shows the
		// SMS icon.
		assertEquals(R.drawable.menu_arrow, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.imgMenuState))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.menu_sms, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imgMenuState))
				.getDrawable()).getCreatedFromResId());
		assertEquals("Phone: +00 100 200 300", ((TextView) activity.findViewById(R.id.txtTelEbi)).getText().toString());
		assertEquals("http://localhost:8080/", ((TextView) activity.findViewById(R.id.txtLinkEbi)).getText().toString());

		// Clicking the logo opens the shown link through an ACTION_VIEW intent.
		activity.findViewById(R.id.imgLogo).performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://localhost:8080/", browse.getDataString());

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(welcome);
		assertTrue(welcome.isShowing());
		assertEquals("Welcome! Choose a command to send it to your devices.",
				shadowOf(welcome).getMessage().toString());
		// once per process: a second start in the same process shows none
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuItemsOpenSubMenuOrSims() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvMenu);

		// A row with a submenu starts SubMenuActivity and a row without one starts SimsActivity;
		// either way, the item travels as the serializable "menu" extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent sub = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubMenuActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("heating", ((MenuItem) sub.getSerializableExtra("menu")).getKey());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent sims = shadowOf(activity).getNextStartedActivity();
		assertEquals(SimsActivity.class.getName(), sims.getComponent().getClassName());
		assertEquals("STATUS", ((MenuItem) sims.getSerializableExtra("menu")).getSmsText());

		// The submenu screen shows its parent's label and lists the children; a leaf child starts
		// SimsActivity with its own item.
		SubMenuActivity subActivity = Robolectric.buildActivity(SubMenuActivity.class, sub).setup().get();
		assertEquals("Heating", ((TextView) subActivity.findViewById(R.id.txtParentMenu)).getText().toString());
		ListView subList = (ListView) subActivity.findViewById(R.id.lvSubmenu);
		assertEquals("Switch off", SimsHistoryTest.text(subList.getChildAt(1), R.id.txtLabel));
		subList.performItemClick(subList.getChildAt(1), 1, 1);
		Intent leaf = shadowOf(subActivity).getNextStartedActivity();
		assertEquals(SimsActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals("HEAT OFF", ((MenuItem) leaf.getSerializableExtra("menu")).getSmsText());
	}
}
