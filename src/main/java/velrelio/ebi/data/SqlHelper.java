/*
 * Opens or creates ebi.db. On first creation it builds the Sims and History tables by running each
 * statement in the creation script in turn.
 */
package velrelio.ebi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ebi.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for an existing database instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Statements are separated by ";;" and executed one by one in onCreate.
    private static final String DATABASE_CREATE =
            "CREATE TABLE Sims (id integer primary key autoincrement,"
                    + "phone text not null, name text not null,UNIQUE (phone));;"
                    + "CREATE TABLE History (id integer primary key autoincrement,"
                    + "id_sim integer not null,date_send string not null,msg text not null);;";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The script yields two statements; the trailing ";;" adds no empty third entry, because
        // split drops trailing empty strings.
        String[] cmd = DATABASE_CREATE.split(";;");
        for (String sql : cmd)
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
