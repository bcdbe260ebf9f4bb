/*
 * Launches the app the way a launcher would and prints what the main screen shows. The launch
 * intent comes from the package manager, and its component class is loaded by name and built with
 * that intent. Each row is printed with its label and a marker: "  >" if the item has a submenu, "
 * [SMS]" otherwise.
 */
package velrelio.ebi;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Robolectric creates the Application, and the launcher
 * activity that the manifest names is started as Android starts it; the title and the menu rows
 * shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println(activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.lvMenu);
		// getChildCount counts only the rows laid out, which covers the whole menu while it fits
		// on screen; the adapter item at the same position supplies hasSubmenu.
		for (int i = 0; i < list.getChildCount(); i++) {
			MenuItem mi = (MenuItem) list.getItemAtPosition(i);
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.txtLabel);
			System.out.println("  " + label.getText() + (mi.hasSubmenu() ? "  >" : "  [SMS]"));
		}
	}
}
