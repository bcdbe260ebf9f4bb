/*
 * Loads the menu tree when the app starts and keeps it, with the application instance and context,
 * in static fields that the other screens read. onCreate stores the instance and context before
 * calling initMenu, because initMenu, the save and parse helpers and Helper.getResourceString all
 * reach resources through getContext. initMenu always parses the bundled raw config first, then
 * prefers a config.xml in internal files storage unless that file fails to parse or carries a
 * lower version, in which case the bundled copy is written over it. Apart from the menu, the class
 * can check for the system downloads screen and queue a download through DownloadManager.
 */
package velrelio.ebi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class EbiApplication extends Application {
	
	private static EbiApplication m_instance;
	private static Context m_context;
	/**
	 * Root of the current menu tree; set by initMenu and read through getMenu by the history
	 * screens to resolve commands.
	 */
	private static MenuItem m_menu;
	
	public static EbiApplication getInstance() {
		return m_instance;
	}
	
	public static Context getContext() {
		return m_context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Both must be set before initMenu runs, since everything it calls reads the context
		// through getContext.
		m_instance = this;
		m_context = getApplicationContext();
		// A failure here only shows a short toast with the exception message, so the menu is left
		// as it was, which in a fresh process is null.
		try {
			initMenu();
		} catch (Exception e) {
			Toast.makeText(m_context, Helper.getResourceString("error") + ": "
					+ e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public static MenuItem getMenu() { return m_menu;}
	public static void setMenu(MenuItem mi) { m_menu=mi;}

	public static void initMenu() throws Exception {
		// Parsed on every call, both as the fallback and as the version to compare against; a
		// parse failure here propagates out of initMenu.
		MenuItem miDefault = getMenuDefault();
		String pathName = getContext().getFilesDir().getPath()
				+ "/config.xml";
		File confFile = new File(pathName);
		if (confFile.exists()) {
			MenuItem mi = null;
			// Read or parse errors of the stored file are caught here so that the bundled default
			// is used instead, after a toast naming config.xml.
			try {
				Reader is = new FileReader(pathName);
				try {
					mi = createMenuFromReader(is);
				} finally {
					is.close();
				}
			} catch (Exception err) {
				Toast.makeText(getContext(),
						Helper.getResourceString("error") + ": config.xml",
						Toast.LENGTH_SHORT).show();
				err.printStackTrace();
			}
			if (mi != null) {
				// fall back to the default if this version is older
				if (mi.getVersion() < miDefault.getVersion()) {
					mi = miDefault;
					// copy default config.xml to internal storage
					saveConfigXmlFromResources();
				}
				// set current menu
				setMenu(mi);
			} else {
				// nesto nije u redu kod konfiguracije
				// preuzmi default konfiguraciju
				setMenu(miDefault);
				// iskopiraj bazni konfig.xml u interni storage
				saveConfigXmlFromResources();
			}
		} else {
			setMenu(miDefault);
			// iskopiraj bazni konfig.xml u interni storage
			saveConfigXmlFromResources();
		}
	}

	/**
	 * Copies the bundled raw config over config.xml so the next initMenu finds a file at least as
	 * new as the bundled one.
	 */
	public static void saveConfigXmlFromResources() throws IOException {
		InputStream input = getContext().getResources().openRawResource(
				R.raw.config);
		Reader is = new BufferedReader(new InputStreamReader(input));
		saveConfigXmlFromReader(is);
		is.close();
		input.close();
	}

	public static void saveConfigXmlFromReader(Reader is) throws IOException {
		String pathName = getContext().getFilesDir().getPath()
				+ "/config.xml";
		// FileOutputStream truncates any existing config.xml; the output is closed in the finally
		// block even if reading fails, while the caller stays responsible for closing the reader.
		Writer output = new OutputStreamWriter(new FileOutputStream(pathName), "UTF-8");
		try {
			int c;
			c = is.read();
			while (c != -1) {
				output.write(c);
				c = is.read();
			}
			output.flush();
		} finally {
			output.close();
		}
	}

	/**
	 * Opens and parses the bundled raw config each time it is called, returning a new menu tree.
	 */
	public static MenuItem getMenuDefault() throws Exception {
		InputStream input = getContext().getResources().openRawResource(
				R.raw.config);
		Reader is = new BufferedReader(new InputStreamReader(input));
		MenuItem miDefault = createMenuFromReader(is);
		is.close();
		input.close();
		return miDefault;
	}

	/**
	 * Reads the reader to its end into one string and hands that to MenuItem.getInstance for
	 * parsing; the caller owns and closes the reader.
	 */
	public static MenuItem createMenuFromReader(Reader is) throws Exception {
		StringWriter text = new StringWriter();
		try {
			int c;
			c = is.read();
			while (c != -1) {
				text.write(c);
				c = is.read();
			}
			return MenuItem.getInstance(text.toString());
		} finally {
			text.close();
		}
	}
	
	/**
	 * Returns true only when the system downloads list activity resolves; below Gingerbread, or
	 * when any exception occurs, it returns false.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
	    try {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
	            return false;
	        }
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * Queues url for download into the public Downloads directory, with a completion notification
	 * from Honeycomb on; it returns true once enqueued, without waiting for the download to
	 * finish.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public boolean updateConfigMenu(String url) 
	{
	    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	    request.setDescription(Helper.getResourceString("download_conf_info"));
	    request.setTitle(Helper.getResourceString("app_name"));
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        request.allowScanningByMediaScanner();
	        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    }
	    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "name-of-the-file.ext");

	    // get download service and enqueue file
	    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	    manager.enqueue(request);
	    return true;
	}	
	
}
