/*
 * Schedules reminders for TV programs. createNotification refuses times that are past or already
 * stored, and stores new ones through NotificationDAO. addNotificationToUser then picks the
 * earliest future row and sets one AlarmManager alarm for it, which broadcasts to Notify. Only one
 * alarm is kept at a time, because every scheduling pass cancels the previous alarm before setting
 * the next. The notificationDAO field is shared state: each public method puts a fresh DAO into
 * it, and the private saveNotification and createNotificationBanner use whatever instance the
 * calling public method stored.
 */
package bellavia.com.tvcancaonova.BLL;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import bellavia.com.tvcancaonova.Base.Notify;
import bellavia.com.tvcancaonova.DAO.NotificationDAO;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.objects.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationBLL {
    private Context context;
    NotificationDAO notificationDAO;

    public NotificationBLL(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the reminder was stored. hourScheduled is split on the colon, so
     * "20:30" gives hour 20 and minute 30. Parsing happens only on the storing branch, so a past
     * timestamp returns false before the hour text is checked. Text without a colon makes parts[1]
     * throw ArrayIndexOutOfBoundsException, and non-digits make parseInt throw
     * NumberFormatException.
     */
    public boolean createNotification(String hourScheduled, long timestamp, int program_id, String program) {
        this.notificationDAO = new NotificationDAO(this.context);
        String[] parts = hourScheduled.split(":");
        long timeActual = new Date().getTime();
        boolean agendado = false;
        // The lookup runs on every call, even for past times, and the single close below covers
        // all three branches.
        Cursor found = this.notificationDAO.findByTimestamp(timestamp);
        // Timestamps are epoch milliseconds compared with the current clock, so a timestamp equal
        // to now still counts as upcoming.
        if (timeActual > timestamp) {
            Toast.makeText(this.context, R.string.program_not_scheduled, Toast.LENGTH_SHORT).show();
        } else if (found.getCount() == 0) {
            int hourInt = Integer.parseInt(parts[0]);
            int minuteInt = Integer.parseInt(parts[1]);
            saveNotification(hourInt, minuteInt, timestamp, program_id, program);
            agendado = true;
        } else {
            Toast.makeText(this.context, R.string.program_scheduled, Toast.LENGTH_SHORT).show();
        }
        found.close();
        return agendado;
    }

    /**
     * Copies the parsed fields into a Notification; hour_full is never set, so that column stays
     * null in the stored row.
     */
    private void saveNotification(int hourInt, int minuteInt, long timestamp, int program_id, String program) {
        Notification notification = new Notification(this.context);
        notification.setHour(hourInt);
        notification.setMinute(minuteInt);
        notification.setProgram_id(program_id);
        notification.setTimestamp(timestamp);
        notification.setProgram(program);
        saveNotification(notification);
    }

    /**
     * After the insert the single pending alarm is recomputed, because the new reminder may come
     * earlier than the one already set.
     */
    private void saveNotification(Notification notification) {
        this.notificationDAO.saveNotification(notification);
        addNotificationToUser();
    }

    /**
     * Splits the hour text the same way as createNotification, but the DAO's delete matches on
     * timestamp and program_id alone. No alarm is set here; the next addNotificationToUser call
     * reschedules from whatever rows remain.
     */
    public void deleteNotification(String hourScheduled, long timestamp, int program_id) {
        this.notificationDAO = new NotificationDAO(this.context);
        String hour = hourScheduled.split(":")[0];
        String minute = hourScheduled.split(":")[1];
        int hourInt = Integer.parseInt(hour);
        int minuteInt = Integer.parseInt(minute);
        this.notificationDAO.deleteNotification(hourInt, minuteInt, timestamp, program_id);
    }

    /**
     * Removes every row with a timestamp at or before the given milliseconds; hourInt and
     * minuteInt are passed on but the DAO query does not use them.
     */
    public void deletePastNotification(int hourInt, int minuteInt, long timestamp) {
        this.notificationDAO = new NotificationDAO(this.context);
        this.notificationDAO.deletePastNotification(hourInt, minuteInt, timestamp);
    }

    /**
     * Items carry only hour, minute and timestamp, as filled in by NotificationDAO.getListById.
     */
    public ArrayList<Notification> getListById(int program_id) {
        this.notificationDAO = new NotificationDAO(this.context);
        return this.notificationDAO.getListById(program_id);
    }

    /**
     * Finds the earliest stored reminder that is still in the future and hands it, or null, to
     * createNotificationBanner. This runs after each save and again from Notify when an alarm
     * fires, so one alarm at a time is chained forward.
     */
    public void addNotificationToUser() {
        this.notificationDAO = new NotificationDAO(this.context);
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        Cursor rs = this.notificationDAO.getNextEvent(rightNow);
        // select has already placed the cursor on its first row, so this call repeats that; on an
        // empty cursor the count check below skips all reading.
        rs.moveToFirst();
        Notification notification = null;
        if (rs.getCount() > 0) {
            // The query keeps rows with timestamp >= now, but rows equal to now, or that passed
            // since the query ran, are skipped here. The loop stops at the first strictly future
            // row, or at the end with notification still null. Example: rows at exactly now and at
            // now+60000 pick the second.
            while (true) {
                long timestamp = rs.getLong(rs.getColumnIndex("timestamp"));
                long timeActual = new Date().getTime();
                if (timeActual < timestamp) {
                    notification = getNotication(rs);
                    break;
                } else if (!rs.moveToNext()) {
                    break;
                }
            }
        }
        rs.close();
        createNotificationBanner(notification);
    }

    /**
     * Reads from the cursor's current row by column name and returns null when the cursor is
     * empty.
     */
    private Notification getNotication(Cursor rs) {
        Notification objNotification = null;
        if (rs.getCount() > 0) {
            objNotification = new Notification(this.context);
            objNotification.setHour(rs.getInt(rs.getColumnIndex("hour")));
            objNotification.setMinute(rs.getInt(rs.getColumnIndex("minute")));
            objNotification.setTimestamp(rs.getLong(rs.getColumnIndex("timestamp")));
            objNotification.setProgram(rs.getString(rs.getColumnIndex("program")));
            objNotification.setProgram_id(rs.getInt(rs.getColumnIndex("program_id")));
        }
        return objNotification;
    }

    /**
     * All three PendingIntents use request code 0 and the same component, so they match one
     * another and cancel replaces the earlier alarm. FLAG_UPDATE_CURRENT lets the new extras
     * overwrite the old ones.
     */
    private void createNotificationBanner(Notification objNotification) {
        // Starts at now; before the alarm is set it is overwritten with the reminder's timestamp.
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(System.currentTimeMillis());
        Intent vIntent = new Intent(this.context, Notify.class);
        AlarmManager objAlarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // With no future reminder left, any pending alarm is cancelled and the whole table is
        // cleared, including past rows.
        if (objNotification == null) {
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this.context, 0, vIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            objAlarm.cancel(alarmIntent);
            this.notificationDAO.deleteAll();
            return;
        }
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this.context, 0, vIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        objAlarm.cancel(alarmIntent);
        hour.setTimeInMillis(objNotification.getTimestamp());
        SharedPreferences sp = this.context.getSharedPreferences("TVCN", Context.MODE_PRIVATE);
        Bundle params = new Bundle();
        params.putString("mensagem", "O programa " + objNotification.getProgram() + " começará em breve");
        // The tv extra forwards the "index" preference (default 0) that Notify stores, so every
        // alarm carries the last saved value back to the receiver.
        params.putInt("tv", sp.getInt("index", 0));
        vIntent.putExtras(params);
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, vIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("TIMESTAMP", String.valueOf(hour.getTimeInMillis()));
        // RTC_WAKEUP fires at a wall-clock time in epoch milliseconds and wakes the device. From
        // API 19 on, set() may be delivered inexactly.
        objAlarm.set(AlarmManager.RTC_WAKEUP, hour.getTimeInMillis(), sender);
    }
}
