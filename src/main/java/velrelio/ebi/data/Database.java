/*
 * Keeps one process-wide Database that owns one SqlHelper bound to the current application
 * context. getDb returns that helper's writable database and rebuilds the helper whenever
 * EbiApplication.getContext() returns a different object. Both methods are synchronized, so the
 * singleton check and the helper swap can't interleave.
 */
package velrelio.ebi.data;

import velrelio.ebi.EbiApplication;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.sql.SQLException;

/**
 * Keeps the app's one SqlHelper, opened on the application context, and hands out its writable
 * database.
 */
public class Database {
    private static Database m_instance;

    private Context m_context;
    private SqlHelper m_helper;

    public static synchronized Database getInstance() {
        if (m_instance == null)
            m_instance = new Database();
        return m_instance;
    }

    /**
     * Opens the helper on first use, and again when the application context is another one.
     */
    public synchronized SQLiteDatabase getDb() throws SQLException {
        Context context = EbiApplication.getContext();
        // The contexts are compared by reference, so any other context object closes the old
        // helper and opens a fresh SqlHelper on the new context.
        if (m_helper == null || m_context != context) {
            if (m_helper != null)
                m_helper.close();
            m_context = context;
            m_helper = new SqlHelper(context);
        }
        try {
            // SQLiteException is unchecked; it is wrapped so callers see the checked
            // java.sql.SQLException that the method declares.
            return m_helper.getWritableDatabase();
        } catch (SQLiteException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
