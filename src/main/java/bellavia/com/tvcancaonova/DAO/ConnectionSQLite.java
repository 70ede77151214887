/*
 * Opens the tvcn.sqlite database at schema version 3 and defines its single notification table. A
 * fresh install creates the table directly, while an existing version 2 database gets the
 * timestamp column added. isFieldExist lets callers check whether a column is present.
 */
package bellavia.com.tvcancaonova.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionSQLite extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tvcn.sqlite";
    public Context currentContext;

    public ConnectionSQLite(Context context) {
        super(context, DATABASE_NAME, null, 3);
        this.currentContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid when an insert leaves it
        // out.
        db.execSQL("CREATE TABLE \"notification\" (\"id\" INTEGER PRIMARY KEY NOT NULL , \"hour_full\" TEXT, \"hour\" INT, \"minute\" INT, \"timestamp\" LONG, \"program_id\" INT, \"program\" TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 2 to 3 is handled; any other version pair runs no statements.
        if (oldVersion == 2 && newVersion == 3) {
            db.execSQL("ALTER TABLE \"notification\" ADD COLUMN \"timestamp\" LONG");
        }
    }

    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (res.moveToFirst()) {
            do {
                int columnIndex = res.getColumnIndex("name");
                if (columnIndex != -1 && res.getString(columnIndex).equals(fieldName)) {
                    isExist = true;
                }
            } while (res.moveToNext());
        }
        return isExist;
    }
}
