/*
 * Static helpers shared by the record classes. getDb passes through to the shared Database
 * instance. The cursor readers look a column up by its lower-cased name, and when the cursor lacks
 * that column they return a fallback instead of failing.
 */
package velrelio.ebi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class BaseData {
    protected static SQLiteDatabase getDb() throws SQLException {
        return Database.getInstance().getDb();
    }

    /**
     * Lower-casing means "Phone" finds a column named "phone". A missing column gives null, which
     * looks the same as a stored NULL.
     */
    protected static String getStringFC(Cursor c, String fieldName) {
        int idx = c.getColumnIndex(fieldName.toLowerCase());
        if (idx == -1) return null;
        return c.getString(idx);
    }

    protected static int getIntFC(Cursor c, String fieldName) {
        int idx = c.getColumnIndex(fieldName.toLowerCase());
        // A missing column reads as 0, the same as a stored 0; isNullFC tells the two apart.
        if (idx == -1) return 0;
        return c.getInt(idx);
    }

    protected static double getDoubleFC(Cursor c, String fieldName) {
        int idx = c.getColumnIndex(fieldName.toLowerCase());
        if (idx == -1) return 0;
        return c.getDouble(idx);
    }

    protected static boolean isNullFC(Cursor c, String fieldName) {
        int idx = c.getColumnIndex(fieldName.toLowerCase());
        // A missing column counts as null, so callers can skip reading it.
        if (idx == -1) return true;
        return c.isNull(idx);
    }
}
