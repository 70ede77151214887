/*
 * Base for the DAOs. It holds a ConnectionSQLite helper and offers two helpers: one runs a SQL
 * statement without returning a result, and one runs a query and returns a cursor already on its
 * first row.
 */
package bellavia.com.tvcancaonova.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseDAO {
    ConnectionSQLite connectionSQLite;
    Context context;

    public DataBaseDAO(Context context) {
        this.context = context;
        openConnection();
    }

    private void openConnection() {
        this.connectionSQLite = new ConnectionSQLite(this.context);
    }

    public void execSQL(String sql) {
        SQLiteDatabase database = this.connectionSQLite.getWritableDatabase();
        // Any SQLException is caught and dropped, so the call returns normally whether or not the
        // statement ran.
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
        }
    }

    public Cursor select(String query) {
        // Each query starts from a fresh helper, closing the old one first.
        if (this.connectionSQLite == null) {
            openConnection();
        } else {
            this.connectionSQLite.close();
            openConnection();
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = this.connectionSQLite.getReadableDatabase();
            cursor = database.rawQuery(query, null);
            // Callers rely on this: they read the first row without calling moveToFirst. If
            // rawQuery throws, the method returns null.
            cursor.moveToFirst();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
