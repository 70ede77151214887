/*
 * Reads and writes rows of the notification table for the reminder logic. Queries go through
 * DataBaseDAO.select, whose cursors arrive on their first row. Inserts and deletes open the
 * helper's writable database directly. Argument values are concatenated into the SQL text.
 */
package bellavia.com.tvcancaonova.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bellavia.com.tvcancaonova.objects.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationDAO extends DataBaseDAO {
    public NotificationDAO(Context context) {
        super(context);
    }

    /**
     * Matches rows whose hour and minute are equal, e.g. 20 and 30 for a 20:30 slot.
     */
    public Cursor findByHour(int hour, int minute) {
        return select("SELECT hour, minute, timestamp, program_id, program FROM notification WHERE hour = " + hour + " AND minute=" + minute);
    }

    /**
     * An exact millisecond match; NotificationBLL uses it to detect a duplicate.
     */
    public Cursor findByTimestamp(long timestamp) {
        return select("SELECT hour, minute, timestamp, program_id, program FROM notification WHERE timestamp = " + timestamp);
    }

    /**
     * Only hour, minute and timestamp are copied into each item; program and program_id are left
     * unset. An empty or failed query gives an empty list. The cursor is closed.
     */
    public ArrayList<Notification> getListById(int program_id) {
        ArrayList<Notification> listNotification = new ArrayList<>();
        Cursor rs = select("SELECT hour, minute, timestamp, program_id, program FROM notification WHERE program_id = " + program_id);
        if (rs != null && rs.getCount() > 0) {
            // A do/while with no moveToFirst, since select has already positioned the cursor on
            // the first row.
            do {
                Notification objNotification = new Notification(this.context);
                objNotification.setHour(rs.getInt(rs.getColumnIndex("hour")));
                objNotification.setMinute(rs.getInt(rs.getColumnIndex("minute")));
                objNotification.setTimestamp(rs.getLong(rs.getColumnIndex("timestamp")));
                listNotification.add(objNotification);
            } while (rs.moveToNext());
        }
        if (rs != null)
            rs.close();
        return listNotification;
    }

    /**
     * hour_full is not written and id comes from SQLite; the insert's return value is not checked
     * and the database is left open.
     */
    public void saveNotification(Notification notification) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.connectionSQLite.getWritableDatabase();
        values.put("hour", notification.getHour());
        values.put("minute", notification.getMinute());
        values.put("program_id", notification.getProgram_id());
        values.put("program", notification.getProgram());
        values.put("timestamp", notification.getTimestamp());
        db.insert("notification", null, values);
    }

    public void deleteNotification(int hour, int minute, long timestamp, int program_id) {
        SQLiteDatabase db = this.connectionSQLite.getWritableDatabase();
        // Hour and minute are not part of the match, so every row with this timestamp and
        // program_id is removed.
        db.delete("notification", "timestamp = " + timestamp + " AND program_id = " + program_id, null);
        db.close();
    }

    public void deletePastNotification(int hour, int minute, long timestamp) {
        SQLiteDatabase db = this.connectionSQLite.getWritableDatabase();
        // Removes every row at or before the given time, whatever its hour and minute.
        db.delete("notification", "timestamp <= " + timestamp, null);
        db.close();
    }

    public Cursor getNextEvent(Calendar objCalendar) {
        // The caller's calendar is reset to now as a side effect; the query reads the clock again
        // through new Date().
        objCalendar.setTimeInMillis(System.currentTimeMillis());
        // Upcoming notifications, earliest first
        String sql = "SELECT hour, minute, timestamp, program, program_id FROM notification WHERE timestamp >= '" + new Date().getTime() + "' ORDER BY timestamp ASC";
        return select(sql);
    }

    /**
     * Empties the table; NotificationBLL calls this when no future reminder remains.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.connectionSQLite.getWritableDatabase();
        db.execSQL("DELETE FROM notification");
        db.close();
    }
}
