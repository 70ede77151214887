package bellavia.com.tvcancaonova.objects;

import android.content.Context;

import bellavia.com.tvcancaonova.BLL.NotificationBLL;

import java.util.ArrayList;

/**
 * A program reminder as stored by NotificationDAO; the calls the screens make on it are handed on
 * to NotificationBLL.
 */
public class Notification {

    private final Context context;
    private int hour;
    private int minute;
    private long timestamp;
    private String program;
    private int program_id;

    public Notification(Context context) {
        this.context = context;
    }

    public boolean createNotification(String hora, int program_id, long timestamp, String programa) {
        return new NotificationBLL(context).createNotification(hora, timestamp, program_id, programa);
    }

    public void deleteNotification(String hora, int program_id, long timestamp) {
        new NotificationBLL(context).deleteNotification(hora, timestamp, program_id);
    }

    public ArrayList<Notification> getListById(int program_id) {
        return new NotificationBLL(context).getListById(program_id);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public int getProgram_id() {
        return program_id;
    }

    public void setProgram_id(int program_id) {
        this.program_id = program_id;
    }
}
