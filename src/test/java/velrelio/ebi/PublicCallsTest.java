/*
 * Tests public calls of EbiApplication and Helper without driving an activity. It covers queueing
 * the config download through the DownloadManager, checking whether the download list activity
 * resolves, joining strings, converting dates both ways, and looking up resource strings and the
 * version.
 */
package velrelio.ebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** EbiApplication's and Helper's public calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void updateConfigMenuQueuesADownload() {
		// The call returns true, and the shadow manager then holds exactly one request with the
		// given URL, the title "EBI" and the download description.
		assertTrue(EbiApplication.getInstance().updateConfigMenu("http://localhost:8080/config.xml"));
		ShadowDownloadManager manager = shadowOf((DownloadManager) EbiApplication.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals("http://localhost:8080/config.xml", request.getUri().toString());
		assertEquals("EBI", request.getTitle().toString());
		assertEquals("Downloading the configuration", request.getDescription().toString());
	}

	@Test
	public void downloadManagerIsAvailableWhenItsListResolves() throws Exception {
		Context context = EbiApplication.getContext();
		// Robolectric's package manager doesn't know the download list activity at first. Once the
		// activity and a MAIN filter with LAUNCHER and DEFAULT categories are registered, the same
		// check returns true.
		assertFalse(EbiApplication.isDownloadManagerAvailable(context));
		ComponentName list = new ComponentName("com.android.providers.downloads.ui",
				"com.android.providers.downloads.ui.DownloadList");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(list);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(list, filter);
		assertTrue(EbiApplication.isDownloadManagerAvailable(context));
	}

	@Test
	public void joinPutsTheDelimiterBetweenElements() {
		// An empty array gives the empty string, and a single element gets no delimiter.
		assertEquals("", Helper.join(new String[] {}, ", "));
		assertEquals("a", Helper.join(new String[] {"a"}, ", "));
		assertEquals("a, b, c", Helper.join(new String[] {"a", "b", "c"}, ", "));
	}

	@Test
	public void datesConvertBothWaysAndBadTextGives1900() {
		// The input is read as yyyy-MM-dd HH:mm:ss; a null output pattern gives dd.MM.yyyy
		// HH:mm:ss, and an explicit pattern is used as given.
		Date d = Helper.convertToDate("2026-02-01 10:20:30", null);
		assertEquals("01.02.2026 10:20:30", Helper.convertDateToString(d, null));
		assertEquals("2026-02-01", Helper.convertDateToString(d, "yyyy-MM-dd"));

		Calendar bad = Calendar.getInstance();
		// Text that doesn't fit the input pattern gives a date in 1900; the asserted day is 1
		// February, not 1 January.
		bad.setTime(Helper.convertToDate("31.01.2026", null));
		assertEquals(1900, bad.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, bad.get(Calendar.MONTH));
		assertEquals(1, bad.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void resourceStringsAndVersion() {
		// A known name returns its English string, and an unknown name comes back unchanged.
		assertEquals("No menu item sends this command", Helper.getResourceString("command_not_found"));
		assertEquals("no_such_string", Helper.getResourceString("no_such_string"));
		assertEquals("1.0", Helper.getVersion());
	}
}
