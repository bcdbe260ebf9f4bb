/*
 * One row of the History table: a message tied to a sim through id_sim. Rows come back from
 * queries using cols and are read by position in the cursor constructor. save inserts when the ID
 * is not positive, keeping the returned row id, and otherwise updates that id. loadBySim lists
 * every row for one sim.
 */
package velrelio.ebi.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.sql.SQLException;
import java.util.ArrayList;

public class History extends BaseData {
    private static final String tableName = "History";
    /**
     * The order here must match the indices 0 to 3 read in History(Cursor); reordering one without
     * the other mixes fields up.
     */
    private static final String[] cols = new String[]{"id","id_sim","date_send","msg"};

    private int ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    private int SimID;

    public int getSimID() {
        return SimID;
    }

    public void setSimID(int simID) {
        SimID = simID;
    }

    private String DateSend;

    public String getDateSend() {
        return DateSend;
    }

    public void setDateSend(String dateSend) {
        DateSend = dateSend;
    }

    private String Msg;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public History() {}
    /**
     * The cursor must already sit on a row and come from a query using cols, since fields are read
     * by index.
     */
    public History(Cursor c)
    {
        setID(c.getInt(0));
        setSimID(c.getInt(1));
        setDateSend(c.getString(2));
        setMsg(c.getString(3));
    }

    public void save() throws SQLException
    {
        ContentValues cv = new ContentValues();
        cv.put("id_sim", getSimID());
        cv.put("date_send", getDateSend());
        cv.put("msg", getMsg());

        // ID 0, the default for a new object, or a negative ID means the row is not stored yet.
        if (getID() > 0)
            getDb().update(tableName, cv, "id=?", new String[]{String.valueOf(getID())});
        else
        {
            // insert returns -1 on failure, so ID becomes -1 and a later save tries to insert
            // again.
            int id = (int)getDb().insert(tableName, null, cv);
            setID(id);
        }
    }

    public static void delete(int id) throws SQLException {
        getDb().delete(tableName, "id=?", new String[]{String.valueOf(id)});
    }

    public static ArrayList<History> loadBySim(int idSim) throws SQLException
    {
        ArrayList<History> result = new ArrayList<History>();
        Cursor c = getDb().query(tableName, cols, "id_sim=" + idSim, null, null, null, "date_send desc");
        try
        {
            // For an empty result, moveToFirst fails and the cursor is already after the last row,
            // so the loop does not run and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                final History data = new History(c);
                result.add(data);
                c.moveToNext();
            }
        } finally {
            // The cursor is closed even when building a row throws.
            c.close();
        }
        return result;
    }
}
