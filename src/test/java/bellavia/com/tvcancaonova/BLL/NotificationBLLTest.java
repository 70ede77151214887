/*
 * Tests NotificationBLL on the Robolectric application context: reminders stored under an id, a
 * single alarm that always targets the earliest stored reminder, refusal of past or repeated
 * reminders with a toast, re-arming or clearing that alarm after deletions, and Notify posting the
 * reminder and arming the next one. Each test makes its times relative to the current clock, so
 * every reminder meant to be in the future stays in the future whenever the suite runs. The
 * alarms() and alarmIntent() helpers read the shadowed AlarmManager that NotificationBLL schedules
 * on.
 */
package bellavia.com.tvcancaonova.BLL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import bellavia.com.tvcancaonova.Base.Notify;
import bellavia.com.tvcancaonova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminder store: NotificationBLL over NotificationDAO on SQLite, the one alarm it keeps, and
 * Notify when that alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBLLTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own NotificationBLL
     * over that test's application.
     */
    private final NotificationBLL bll = new NotificationBLL(context);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Throws a NullPointerException when no alarm is scheduled, so call it only after a future
     * reminder has been created.
     */
    private Intent alarmIntent() {
        return shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void remindersAreStoredAndTheAlarmPointsAtTheEarliest() {
        // The later reminder is created first, so the assertions below show the alarm follows the
        // earliest time and not the most recent insert.
        long later = System.currentTimeMillis() + 3 * HOUR;
        long sooner = System.currentTimeMillis() + HOUR;
        assertTrue(bll.createNotification("20:30", later, 7, "Santa Missa"));
        assertTrue(bll.createNotification("18:00", sooner, 7, "Terço"));

        // Two reminders are stored, but only one alarm is scheduled.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(sooner, alarms().peekNextScheduledAlarm().triggerAtTime);
        // The alarm's "mensagem" extra is built from the program name of the sooner reminder.
        assertEquals("O programa Terço começará em breve", alarmIntent().getStringExtra("mensagem"));
        assertEquals(2, bll.getListById(7).size());
        // The first entry for id 7 is the first one created, "20:30", split into hour 20 and
        // minute 30.
        assertEquals(20, bll.getListById(7).get(0).getHour());
        assertEquals(30, bll.getListById(7).get(0).getMinute());
    }

    @Test
    public void pastOrRepeatedRemindersAreRefused() {
        // A time one hour in the past is refused and shows the program_not_scheduled toast.
        assertFalse(bll.createNotification("08:00", System.currentTimeMillis() - HOUR, 7, "Jornal"));
        assertEquals(context.getString(R.string.program_not_scheduled), ShadowToast.getTextOfLatestToast());

        long future = System.currentTimeMillis() + HOUR;
        assertTrue(bll.createNotification("21:00", future, 7, "Louvor"));
        // The same hour, time and id a second time is refused, yet the latest toast is still
        // program_scheduled, and only one reminder is kept.
        assertFalse(bll.createNotification("21:00", future, 7, "Louvor"));
        assertEquals(context.getString(R.string.program_scheduled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, bll.getListById(7).size());
    }

    @Test
    public void cancellingLeavesTheOthersAndNoneLeftCancelsTheAlarm() {
        long sooner = System.currentTimeMillis() + HOUR;
        long later = System.currentTimeMillis() + 2 * HOUR;
        bll.createNotification("10:00", sooner, 7, "Pregação");
        bll.createNotification("11:00", later, 7, "Escola da Fé");

        // deleteNotification does not re-arm on its own here; the test calls addNotificationToUser
        // after each delete to schedule from what remains.
        bll.deleteNotification("10:00", sooner, 7);
        assertEquals(1, bll.getListById(7).size());
        bll.addNotificationToUser();
        assertEquals(later, alarms().peekNextScheduledAlarm().triggerAtTime);

        bll.deleteNotification("11:00", later, 7);
        bll.addNotificationToUser();
        // With no reminders left, no alarm remains scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void theAlarmPostsTheReminderAndArmsTheNext() {
        long first = System.currentTimeMillis() + HOUR;
        long second = System.currentTimeMillis() + 2 * HOUR;
        bll.createNotification("10:00", first, 7, "Pregação");
        bll.createNotification("11:00", second, 7, "Escola da Fé");
        // The first reminder's intent is captured now, while the alarm still points at it.
        Intent fired = alarmIntent();
        // The first reminder's time has come: it is past when the alarm reaches Notify.
        bll.deletePastNotification(10, 0, first);

        // Feeds Notify the captured intent, as if the alarm had fired.
        new Notify().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("O programa Pregação começará em breve", shadowOf(posted).getContentText().toString());
        // After onReceive, the alarm and its message point at the second reminder, so Notify arms
        // the next remaining one.
        assertEquals(second, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("O programa Escola da Fé começará em breve", alarmIntent().getStringExtra("mensagem"));
    }
}
