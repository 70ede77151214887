package bellavia.com.tvcancaonova.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.Base.Notify;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.activities.ProgramaActivity;
import bellavia.com.tvcancaonova.util.JSONhandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The schedule, its calendar and the reminders set from it (J5, J6).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramacaoFragmentTest {

    private MainActivity main;
    private ProgramacaoFragment programacao;

    @Before
    public void openProgramacao() throws Exception {
        App.prepare();
        main = App.launch();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        App.waitFor("Programação", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProgramacaoFragment);
        programacao = (ProgramacaoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list() {
        return programacao.getView().findViewById(R.id.programacao_list);
    }

    private String label() {
        return ((TextView) programacao.getView().findViewById(R.id.programacao_date)).getText().toString();
    }

    private static String day(Calendar day, String pattern) {
        return new SimpleDateFormat(pattern, new Locale("pt", "BR")).format(day.getTime());
    }

    private static Calendar today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    private String hora(int position) {
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.descricao)).getText().toString();
    }

    private int apiCount(Calendar day) throws Exception {
        return new JSONhandle().connect(main.getString(R.string.url_programacao) + day(day, "MM/dd/yyyy"), "programacao")
                .getJSONArray("programacao").length();
    }

    private void waitForDay(Calendar day) throws Exception {
        int count = apiCount(day);
        App.waitFor("the schedule of " + day.getTime(), () -> list().getAdapter() != null && list().getAdapter().getCount() == count);
    }

    private void chooseInCalendar(Calendar day) {
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        App.waitFor("the calendar", () -> main.getSupportFragmentManager().findFragmentByTag("calendar") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("calendar").getView();
        if (day.get(Calendar.MONTH) != today(0).get(Calendar.MONTH))
            dialog.findViewById(day.after(today(0)) ? R.id.next_month : R.id.previous_month).performClick();
        GridView grid = dialog.findViewById(R.id.calendar_grid);
        for (int i = 0; i < grid.getCount(); i++)
            if (String.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        throw new AssertionError("no cell for " + day.getTime());
    }

    private boolean longPress(int position) {
        ListView list = list();
        list.setSelection(position);
        App.waitFor("row " + position, () -> list.getFirstVisiblePosition() == position && list.getChildCount() > 0);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row.findViewById(R.id.image_agendamento).getVisibility() == View.VISIBLE;
    }

    @Test
    public void todayIsListedWithTheProgramOnAirHighlighted() throws Exception {
        waitForDay(today(0));
        assertEquals("Hoje, " + day(today(0), "dd 'de' MMMM  'de' yyyy"), label());
        String now = new SimpleDateFormat("HH:mm").format(today(0).getTime());
        int onAir = 0;
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (hora(i).compareTo(now) <= 0)
                onAir = i;
        int expected = onAir;
        App.waitFor("the program on air", () -> list().getCheckedItemPosition() == expected);
        View row = list().getAdapter().getView(expected, null, list());
        assertEquals(R.drawable.vertical_line, shadowOf(row.getBackground()).getCreatedFromResId());

        // The row's image opens the program's page.
        row.findViewById(R.id.icon_list).performClick();
        ProgramaActivity page = App.follow(main, ProgramaActivity.class);
        App.waitFor("the program's page", () -> ((TextView) page.findViewById(R.id.txtPrograma)).getText()
                .equals(((TextView) row.findViewById(R.id.titulo)).getText()));
    }

    @Test
    public void theCalendarMovesToAnotherDay() throws Exception {
        waitForDay(today(0));
        chooseInCalendar(today(1));
        waitForDay(today(1));
        assertEquals("Amanhã, " + day(today(1), "dd 'de' MMMM  'de' yyyy"), label());
    }

    @Test
    public void theDayLabelNamesYesterdayAndNoOtherDay() throws Exception {
        programacao.loadData(day(today(-1), "MM/dd/yyyy"));
        assertEquals("Ontem, " + day(today(-1), "dd 'de' MMMM  'de' yyyy"), label());
        programacao.loadData(day(today(5), "MM/dd/yyyy"));
        assertEquals(day(today(5), "dd 'de' MMMM  'de' yyyy"), label());
    }

    @Test
    public void aLongPressSetsAReminderAndAnotherCancelsIt() throws Exception {
        waitForDay(today(0));
        // Today's first program, at 00:00, has already started.
        assertEquals(false, longPress(0));
        assertEquals(main.getString(R.string.program_not_scheduled), ShadowToast.getTextOfLatestToast());

        chooseInCalendar(today(1));
        waitForDay(today(1));
        assertTrue(longPress(1));
        assertEquals("Programa agendado", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Calendar start = today(1);
        String[] hm = hora(1).split(":");
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        assertEquals(start.getTimeInMillis() / 60000, alarms.peekNextScheduledAlarm().triggerAtTime / 60000);

        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new Notify().onReceive(main, alarm);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        String programa = ((TextView) list().getChildAt(0).findViewById(R.id.titulo)).getText().toString();
        assertEquals("O programa " + programa + " começará em breve",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());

        assertEquals(false, longPress(1));
        assertEquals("Agendamento cancelado.", ShadowToast.getTextOfLatestToast());
    }
}
