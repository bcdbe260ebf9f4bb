package velrelio.ebi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

public class LanguageActivity extends ActionBarActivity {
	/**
	 * Preference key under which MainActivity stores the chosen language code, "de" or "en".
	 */
	public static final String Pref_language = "sync_frequency";
	RadioButton rbDE = null;
	ImageView btDE = null;

	RadioButton rbEN = null;
	ImageView btEN = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Helper.getResourceString("app_name_title")+" V"+Helper.getVersion());
		setContentView(R.layout.activity_language);

		Button btSave = (Button) findViewById(R.id.btSave);

		rbDE = (RadioButton) findViewById(R.id.radio_de);
		rbEN = (RadioButton) findViewById(R.id.radio_en);

		btEN = (ImageView) findViewById(R.id.bt_en);
		btDE = (ImageView) findViewById(R.id.bt_de);

		Bundle extras = getIntent().getExtras();
		String lang = "";
		if (extras != null) {
			lang = extras.getString("languageCode");
		}
		// Any code other than "de", including the empty default when the intent carries no extras,
		// preselects English.
		if (lang.equals("de")) {
			rbDE.setChecked(true);
			rbEN.setChecked(false);
		} else {
			rbDE.setChecked(false);
			rbEN.setChecked(true);
		}

		// Returns "de" or "en" in the "result" extra with RESULT_OK; MainActivity.onActivityResult
		// saves it and restarts itself if the locale must change.
		btSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String result;
				if (((RadioButton) findViewById(R.id.radio_de)).isChecked()) {
					result = "de";
				} else {
					result = "en";
				}
				// put data that we need to return to invoker of this activity
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", result);
				// here we tell system that result was OK
				setResult(RESULT_OK, returnIntent);
				// after this our activity is finish
				finish();
			}
		});
		// Each radio button and flag image sets both buttons explicitly, so exactly one of the two
		// is checked at any time.
		rbDE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rbDE.setChecked(true);
				rbEN.setChecked(false);
			}
		});
		rbEN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rbDE.setChecked(false);
				rbEN.setChecked(true);
			}
		});

		btDE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rbDE.setChecked(true);
				rbEN.setChecked(false);
			}
		});

		btEN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rbDE.setChecked(false);
				rbEN.setChecked(true);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated here, so this screen offers no option items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
