/*
 * One row of the Sims table, where phone is unique. A sim's id is what History rows store as
 * id_sim. save inserts when the ID is not positive, keeping the new row id, and otherwise updates
 * that id. load lists every sim ordered by name, while getByID and getByPhoneNumber return the
 * first matching row or null.
 */
package velrelio.ebi.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.sql.SQLException;
import java.util.ArrayList;

public class Sim extends BaseData {
    private static final String tableName = "Sims";
    /**
     * The order here must match the indices read in Sim(Cursor): 0 is id, 1 is phone, 2 is name.
     */
    private static final String[] cols = new String[]{"id", "phone", "name"};

    private int ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    private String Phone;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public Sim() {
    }

    public Sim(Cursor c) {
        setID(c.getInt(0));
        setPhone(c.getString(1));
        setName(c.getString(2));
    }

    public void save() throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put("phone", getPhone());
        cv.put("name", getName());

        if (getID() > 0)
            getDb().update(tableName, cv, "id=?", new String[]{String.valueOf(getID())});
        else {
            // Because of UNIQUE(phone), saving a new sim with a phone that already exists makes
            // insert return -1, which becomes this ID.
            int id = (int) getDb().insert(tableName, null, cv);
            setID(id);
        }
    }

    public static void delete(int id) throws SQLException {
        getDb().delete(tableName, "id=?", new String[]{String.valueOf(id)});
    }

    public static ArrayList<Sim> load() throws SQLException {
        ArrayList<Sim> result = new ArrayList<Sim>();
        // With no selection, every sim is returned, sorted by name in ascending order.
        Cursor c = getDb().query(tableName, cols, null, null, null, null, "name");
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final Sim data = new Sim(c);
                result.add(data);
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        return result;
    }

    public static Sim getByID(int id) throws SQLException {
        Sim result = null;
        Cursor c = getDb().query(tableName, cols, "id=?", new String[]{"" + id}, null, null, null);
        if (c != null) {
            try {
                // When nothing matches, the count is 0 and null is returned.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    result = new Sim(c);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    public static Sim getByPhoneNumber(String phoneNumber) throws SQLException {
        Sim result = null;
        // "" + phoneNumber turns a null argument into the text "null", so a null search matches
        // only a row whose phone is literally "null".
        Cursor c = getDb().query(tableName, cols, "phone=?", new String[]{"" + phoneNumber}, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Since phone is unique, at most one row can match.
                    result = new Sim(c);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }
}
