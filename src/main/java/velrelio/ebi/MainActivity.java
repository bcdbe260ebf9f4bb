package velrelio.ebi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * An {@link android.app.Activity} which displays Main Menu.
 */

public class MainActivity extends ActionBarActivity {

	/**
	 * Request code for LanguageActivity; onActivityResult checks it.
	 */
	private static final int resultLanguageActivity = 10;
	private Locale myLocale;
	SharedPreferences settings = null;
	private String LanguageCode = "";

	private PlaceholderFragment m_menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read preferences
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// the stored UI language code, "de" or "en"
		String lang = settings.getString(LanguageActivity.Pref_language, "");
		Configuration config = getBaseContext().getResources().getConfiguration();
		// On first start the default follows the device locale: German devices store "de", all
		// others "en".
		if ("".equals(lang)) {
			SharedPreferences.Editor editor = settings.edit();
			if (config.locale.getLanguage().equals("de")) {
				editor.putString(LanguageActivity.Pref_language, "de");
			} else {
				editor.putString(LanguageActivity.Pref_language, "en");
			}
			editor.commit();
			lang = settings.getString(LanguageActivity.Pref_language, "");
		}
		LanguageCode = lang;

		//setup language
		if (!config.locale.getLanguage().equals(lang)) {
			myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		setContentView(R.layout.activity_main);

		// Set up the action bar title
		setTitle(Helper.getResourceString("app_name_title")+" V"+Helper.getVersion());

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and it is found again in its container.
		m_menuFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (savedInstanceState == null) {
			m_menuFragment = new PlaceholderFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, m_menuFragment).commit();

			// The string form of the application context normally changes when a new process
			// starts. The welcome dialog therefore appears about once per process, and only if a
			// non-empty welcome_msg exists for the current language.
			String appId = getApplicationContext().toString();
			String lastAppId = settings.getString("last_app_id", "");
			if (!appId.equals(lastAppId)) {
				// application context differs from the stored one
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("last_app_id", appId);
				editor.commit();
				// show welcome message
				if (MenuItem.isTranslateText("welcome_msg")) {
					showWelcomeDialog();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// myLocale is set only when onCreate overrode the locale. It is reapplied here because a
		// configuration change such as rotation would otherwise return resources to the device
		// language.
		if (myLocale != null) {
			newConfig.locale = myLocale;
			Locale.setDefault(myLocale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	private void showWelcomeDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		// Not cancelable, so only the OK button closes the dialog.
		ad.setCancelable(false);
		ad.setMessage(MenuItem.getTextTranslate("welcome_msg"));
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.language_select) {
			Intent i = new Intent(this, LanguageActivity.class);
			// Passes the current code so LanguageActivity preselects it; the answer arrives in
			// onActivityResult.
			i.putExtra("languageCode", LanguageCode);
			startActivityForResult(i, resultLanguageActivity);
			return true;
		} else if (id == R.id.action_sims) {
			Intent i = new Intent(this, SimsActivity.class);
			startActivity(i);
			return true;
		} else if (id==R.id.action_conf_download) {
			// Starts downloading the configuration from the url-conf value of the current menu;
			// the item then falls through to the superclass handler.
			String url = EbiApplication.getMenu().getUrlConf();
			new DownloadFileFromURL().execute(url);
		}

		return super.onOptionsItemSelected(item);
	}

    // activity result handler
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	 // check if the request code is same as what is passed
		if(requestCode==resultLanguageActivity) {  
		    if (resultCode==RESULT_OK) {
		    	String lang = data.getStringExtra("result");
		    	// Anything other than "de" is stored as "en", so only these two codes ever reach
		    	// the preference.
		    	if (!lang.equals("de")) {
		    		lang = "en";
		    	}
		    	// save language
        		SharedPreferences.Editor editor = settings.edit();
        		editor.putString(LanguageActivity.Pref_language, lang);
        		editor.commit();

		    	// apply language
				Configuration config = getBaseContext().getResources().getConfiguration();
				// The activity is restarted only if the language actually differs; the new
				// instance's onCreate applies the stored value.
				if (!config.locale.getLanguage().equals(lang)) {
					final Intent intent = getIntent();
			        finish();
					startActivity(intent);
				}
		    }
		}
	}

    // Progress Dialog
    private ProgressDialog pDialog;

    // Progress dialog type (0 - for Horizontal progress bar)
    public static final int progress_bar_type = 0;


	/**
	 * Called through showDialog(progress_bar_type). Builds a 0..100 horizontal bar and keeps it in
	 * pDialog so onProgressUpdate can drive it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type: // we set this to 0
				pDialog = new ProgressDialog(this);
				pDialog.setMessage(Helper.getResourceString("info_downloading"));
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(true);
				pDialog.show();
				return pDialog;
			default:
				return null;
		}
	}

	/**
	 * Downloads the configuration, parses it and installs it only if its version is newer. The
	 * result string is empty when there is nothing to report, equals info_conf_activate on
	 * activation, and holds error text otherwise.
	 */
	public class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 **/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.this.showDialog(progress_bar_type);
		}

		/**
		 * Downloading file in background thread
		 **/
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String err = "";
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// Downloads into a separate file so that a partial or unparsable download never
				// replaces config.xml.
				String fileName = EbiApplication.getContext().getFilesDir().getPath() + "/config.xml.download";
				int response = ((HttpURLConnection)conection).getResponseCode();
				if (response == 404) {
					throw new Exception(Helper.getResourceString("downloading_404"));
				}
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream
				OutputStream output = new FileOutputStream(fileName);

				byte data[] = new byte[1024];

				// total is a long so total*100 stays exact beyond about 21 MB; e.g. 512000 of
				// 1024000 bytes publishes "50".
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress(""+(int)((total*100)/lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				Reader is = new FileReader(fileName);
				MenuItem mi = EbiApplication.createMenuFromReader(is);
				is.close();
				// Only a strictly higher version replaces the in-memory menu and config.xml; an
				// equal or lower version returns an empty message.
				if (mi.getVersion() > EbiApplication.getMenu().getVersion()) {
					err = Helper.getResourceString("info_conf_activate");
					EbiApplication.setMenu(mi);
					File from = new File(fileName);
					File to = new File(EbiApplication.getContext().getFilesDir().getPath() + "/config.xml");
					if (to.exists()) {
						to.delete();
					}
					from.renameTo(to);
				}

			} catch (Exception e) {
				// Network, 404 and parse failures all end up in err and are shown as a toast.
				// Some exceptions carry no message; their class name is logged and shown instead.
				err = e.getMessage() != null ? e.getMessage() : e.toString();
				Log.e("Error: ", err);
			}

			return err;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String err) {
			// dismiss the dialog after the file was downloaded
			dismissDialog(progress_bar_type);
			// Success is recognised by comparing with the activation text, so no error message may
			// equal info_conf_activate. Only success reloads the list.
			if (!"".equals(err)) {
				if (Helper.getResourceString("info_conf_activate").equals(err)) {
					Toast.makeText(EbiApplication.getContext(), err, Toast.LENGTH_LONG).show();
					m_menuFragment.reloadMenu();
				}
				else {
					Toast.makeText(EbiApplication.getContext(), err, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		private ListView m_list;
		private View m_rootView;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main,
					container, false);
			m_rootView = rootView;

			// get reference to our list view
			m_list = (ListView) rootView.findViewById(R.id.lvMenu);
			final Context context = m_rootView.getContext();
			// set click handler
			m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int idx, long id) {
					// get reference to clicked item
					MenuItem mi = (MenuItem) (m_list.getAdapter().getItem(idx));
					if (mi.hasSubmenu()) {
						Intent i = new Intent(context, SubMenuActivity.class);
						i.putExtra("menu", mi);
						startActivity(i);
					} else {
						Intent i = new Intent(context, SimsActivity.class);
						i.putExtra("menu", mi);
						startActivity(i);
					}
				}
			});

			View.OnClickListener clickLogo = new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MenuItem.getTextTranslate("ebi_url")));
					startActivity(browserIntent);
				}
			};
			ImageView img  = (ImageView) rootView.findViewById(R.id.imgLogo);
			img.setOnClickListener(clickLogo);
			TextView txt  = (TextView) rootView.findViewById(R.id.txtLinkEbi);
			txt.setText(MenuItem.getTextTranslate("ebi_url"));
			txt.setOnClickListener(clickLogo);
			TextView txt1  = (TextView) rootView.findViewById(R.id.txtTelEbi);
			txt1.setText(MenuItem.getTextTranslate("ebi_phone"));

			return rootView;
		}

		/**
		 * Rebuilds the adapter each time the fragment starts, so a menu replaced while away is
		 * shown on return.
		 */
		@Override
		public void onStart() {
			super.onStart();
			// generate list
			MenuItemAdapter ad = new MenuItemAdapter(m_rootView.getContext(), R.layout.menu_item_row, EbiApplication.getMenu().getItemsList());
			m_list.setAdapter(ad);
		}

		/**
		 * Same as onStart, for an immediate refresh after a new configuration is activated.
		 */
		public void reloadMenu() {
			// generate list
			MenuItemAdapter ad = new MenuItemAdapter(m_rootView.getContext(), R.layout.menu_item_row, EbiApplication.getMenu().getItemsList());
			m_list.setAdapter(ad);
		}
	}

}
