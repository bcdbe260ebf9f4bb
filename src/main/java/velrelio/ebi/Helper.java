/*
 * Static helpers shared by the screens: joining strings, looking up string resources by name
 * through the application context, reading the app version, and converting dates to and from text.
 */
package velrelio.ebi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Helper {
	  /**
	   * Puts delimiter only between elements, so {"a", "b"} with ", " gives "a, b" and an empty
	   * array gives an empty string.
	   */
	  public static String join(String[] collection, String delimiter) {

		    ArrayList<String> coll = new ArrayList<String>(collection.length);
		    for (int i = 0; i < collection.length; i++)
		      coll.add(collection[i]);

		    StringBuilder sb = new StringBuilder();
		    for (int i = 0; i < coll.size(); i++) {
		      if (i > 0)
		        sb.append(delimiter);
		      sb.append(coll.get(i));
		    }
		    return sb.toString();

		  }
	  
	  /**
	   * getIdentifier returns 0 when no string resource has this name, so the name itself comes
	   * back as the text.
	   */
	  public static String getResourceString(String name) {
		  Context c = EbiApplication.getContext();
		  int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
		  if (id > 0)
			  return c.getResources().getString(id);
		  else
			  return name;
	  }
	  
	  
	  
	/**
	 * Returns the manifest versionName, or "???" when the package info can't be found.
	 */
	public static String getVersion() {
		String result = "???";
		try {
			Context cnt = EbiApplication.getContext();
			result = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}	  
	  
	/**
	 * A null format falls back to yyyy-MM-dd HH:mm:ss.
	 */
	public static Date convertToDate(String value, String format) {
		if (format == null)
			format = "yyyy-MM-dd HH:mm:ss";

		Date d;
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			d = df.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse error the result is 1 February 1900 at the current time of day, since
			// Calendar months count from zero.
			Calendar cal = GregorianCalendar.getInstance();
			cal.set(1900, 1, 1);
			d = cal.getTime();
		}
		return d;
	}	
	
	/**
	 * A null format falls back to dd.MM.yyyy HH:mm:ss.
	 */
	public static String convertDateToString(Date date, String format) {
		if (format == null)
			format = "dd.MM.yyyy HH:mm:ss";

		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}		  
}
