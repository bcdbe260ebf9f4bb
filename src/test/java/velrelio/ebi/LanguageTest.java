/*
 * Tests the language choice end to end. The main menu's language entry starts LanguageActivity for
 * a result and passes the current code. The screen's radio buttons and buttons pick a code, and
 * Save returns it. MainActivity then stores the code in the default shared preferences and
 * restarts itself. firstLabel reads the first menu row's label to show which translation is
 * active, and storedLanguage reads the stored preference directly.
 */
package velrelio.ebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The language is chosen, stored and applied to the menu labels. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	static String firstLabel(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lvMenu);
		return SimsHistoryTest.text(list.getChildAt(0), R.id.txtLabel);
	}

	static String storedLanguage() {
		return PreferenceManager.getDefaultSharedPreferences(EbiApplication.getContext())
				.getString(LanguageActivity.Pref_language, null);
	}

	@Test
	public void chosenLanguageIsStoredAndRestartsTheMenu() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Heating", firstLabel(main));
		assertTrue(shadowOf(main).clickMenuItem(R.id.language_select));
		// The request intent is kept because receiveResult below must be given that same intent to
		// route the result back to main.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LanguageActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("en", request.intent.getStringExtra("languageCode"));

		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, request.intent).setup().get();
		RadioButton de = (RadioButton) language.findViewById(R.id.radio_de);
		RadioButton en = (RadioButton) language.findViewById(R.id.radio_en);
		assertTrue(en.isChecked());
		// bt_de is a separate view from radio_de; clicking it checks the German radio button and
		// clears the English one.
		language.findViewById(R.id.bt_de).performClick();
		assertTrue(de.isChecked());
		assertFalse(en.isChecked());
		// Save finishes the screen with RESULT_OK and puts the chosen code in the "result" extra.
		language.findViewById(R.id.btSave).performClick();
		assertTrue(language.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
		Intent result = shadowOf(language).getResultIntent();
		assertEquals("de", result.getStringExtra("result"));

		// Delivering the result stores the code and finishes main. The restart intent main started
		// is then built into a fresh MainActivity, whose first label is in German.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("de", storedLanguage());
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("Heizung", firstLabel(restarted));
	}

	@Test
	public void languageScreenPreselectsTheCurrentCodeAndRadioButtonsChoose() {
		// Only the "languageCode" extra decides which radio button starts checked; a click on the
		// other button moves the choice, and Save returns it.
		Intent i = new Intent(EbiApplication.getContext(), LanguageActivity.class).putExtra("languageCode", "de");
		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, i).setup().get();
		RadioButton de = (RadioButton) language.findViewById(R.id.radio_de);
		RadioButton en = (RadioButton) language.findViewById(R.id.radio_en);
		assertTrue(de.isChecked());
		assertFalse(en.isChecked());
		en.performClick();
		assertFalse(de.isChecked());
		language.findViewById(R.id.btSave).performClick();
		assertEquals("en", shadowOf(language).getResultIntent().getStringExtra("result"));
	}

	@Test
	@Config(qualifiers = "de")
	public void firstStartOnAGermanDeviceUsesGerman() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("de", storedLanguage());
		assertEquals("Heizung", firstLabel(main));
		assertEquals("Willkommen! Wählen Sie einen Befehl, um ihn an Ihre Geräte zu senden.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(main).clickMenuItem(R.id.language_select);
		assertEquals("de", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("languageCode"));
	}
}
