/*
 * Tests the PROGRAMAÇÃO screen, which each test opens through the drawer after a fresh launch.
 * waitForDay asks the API for a day's schedule with JSONhandle and waits until the list's adapter
 * holds that many rows. chooseInCalendar drives the calendar dialog from the menu, and longPress
 * scrolls a row to the top and long-presses it. Between them the tests check the day label and the
 * on-air highlight, moves between days and months, that pausing and resuming leaves no extra timer
 * threads, the placeholder image on a recycled row, and setting, firing and cancelling a reminder.
 */
package bellavia.com.tvcancaonova.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.Base.Notify;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.activities.ProgramaActivity;
import bellavia.com.tvcancaonova.adapters.ProgramacaoAdapter;
import bellavia.com.tvcancaonova.objects.Programacao;
import bellavia.com.tvcancaonova.util.JSONhandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The schedule, its calendar and the reminders set from it.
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
        // The fragment swap is asynchronous, so the test waits until the container holds a
        // ProgramacaoFragment.
        App.waitFor("Programação", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProgramacaoFragment);
        programacao = (ProgramacaoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list() {
        return programacao.getView().findViewById(R.id.programacao_list);
    }

    private String label() {
        return ((TextView) programacao.getView().findViewById(R.id.programacao_date)).getText().toString();
    }

    /**
     * Uses the pt-BR locale so that month names match the Portuguese date label the screen shows.
     */
    private static String day(Calendar day, String pattern) {
        return new SimpleDateFormat(pattern, new Locale("pt", "BR")).format(day.getTime());
    }

    /**
     * Keeps the current time of day and shifts only the date; Calendar.add carries over month and
     * year ends.
     */
    private static Calendar today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, so any position
     * works whether or not it is visible; descricao holds the row's "HH:mm" time.
     */
    private String hora(int position) {
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.descricao)).getText().toString();
    }

    /**
     * Requests the same url_programacao endpoint with the date formatted as MM/dd/yyyy and counts
     * the entries of its "programacao" array.
     */
    private int apiCount(Calendar day) throws Exception {
        return new JSONhandle().connect(main.getString(R.string.url_programacao) + day(day, "MM/dd/yyyy"), "programacao")
                .getJSONArray("programacao").length();
    }

    private void waitForDay(Calendar day) throws Exception {
        // The count is fetched once, before waiting, and not on every poll.
        int count = apiCount(day);
        App.waitFor("the schedule of " + day.getTime(), () -> list().getAdapter() != null && list().getAdapter().getCount() == count);
    }

    /**
     * Handles only the current month or the next or previous one, since it clicks the month button
     * at most once; for example, today(1) on 31 January is 1 February, so next_month is clicked
     * once.
     */
    private void chooseInCalendar(Calendar day) {
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        App.waitFor("the calendar", () -> main.getSupportFragmentManager().findFragmentByTag("calendar") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("calendar").getView();
        if (day.get(Calendar.MONTH) != today(0).get(Calendar.MONTH))
            dialog.findViewById(day.after(today(0)) ? R.id.next_month : R.id.previous_month).performClick();
        GridView grid = dialog.findViewById(R.id.calendar_grid);
        // Clicks the first cell whose item equals the day number as a string, passing a view the
        // adapter builds for it.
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
        // Waits until the row sits at the top and children are laid out, so the row is child 0 of
        // the list.
        App.waitFor("row " + position, () -> list.getFirstVisiblePosition() == position && list.getChildCount() > 0);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the long-click listener directly with the on-screen row, so the returned icon
        // state is that of the row the user sees.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row.findViewById(R.id.image_agendamento).getVisibility() == View.VISIBLE;
    }

    @Test
    public void todayIsListedWithTheProgramOnAirHighlighted() throws Exception {
        waitForDay(today(0));
        assertEquals("Hoje, " + day(today(0), "dd 'de' MMMM  'de' yyyy"), label());
        String now = new SimpleDateFormat("HH:mm").format(today(0).getTime());
        int onAir = 0;
        // The last row whose time is at or before now is on air; a string comparison works because
        // the times are zero-padded, so with rows 00:00, 06:00 and 12:00 at 07:15, onAir ends at
        // 1, and with none at or before now it stays 0.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (hora(i).compareTo(now) <= 0)
                onAir = i;
        int expected = onAir;
        App.waitFor("the program on air", () -> list().getCheckedItemPosition() == expected);
        View row = list().getAdapter().getView(expected, null, list());
        // The highlighted row's background is the vertical_line drawable.
        assertEquals(R.drawable.vertical_line, shadowOf(row.getBackground()).getCreatedFromResId());

        // The row's image opens the program's page.
        row.findViewById(R.id.icon_list).performClick();
        ProgramaActivity page = App.follow(main, ProgramaActivity.class);
        // The program's page is loaded asynchronously, so the test waits until its title equals
        // the row's title.
        App.waitFor("the program's page", () -> ((TextView) page.findViewById(R.id.txtPrograma)).getText()
                .equals(((TextView) row.findViewById(R.id.titulo)).getText()));
    }

    @Test
    public void theCalendarMovesToAnotherDay() throws Exception {
        waitForDay(today(0));
        chooseInCalendar(today(1));
        // Choosing tomorrow reloads the list, and the label is prefixed "Amanhã, ".
        waitForDay(today(1));
        assertEquals("Amanhã, " + day(today(1), "dd 'de' MMMM  'de' yyyy"), label());
    }

    /**
     * Shows a new CalendarDialogFragment for a dd/MM/yyyy date, commits it at once, presses the
     * given button and returns the month label shown before dismissing.
     */
    private String moveMonth(String date, int button) {
        CalendarDialogFragment calendar = new CalendarDialogFragment();
        Bundle args = new Bundle();
        args.putString("date", date);
        calendar.setArguments(args);
        calendar.show(main.getSupportFragmentManager(), "month");
        main.getSupportFragmentManager().executePendingTransactions();
        calendar.getView().findViewById(button).performClick();
        String shown = ((TextView) calendar.getView().findViewById(R.id.current_month)).getText().toString();
        calendar.dismiss();
        return shown;
    }

    @Test
    public void theCalendarMovesOneMonthFromItsLastDays() {
        Calendar february = Calendar.getInstance();
        // The day is set to 1, so the expected name cannot roll over into March.
        february.set(2027, Calendar.FEBRUARY, 1);
        String expected = String.format(Locale.getDefault(), "%tB", february) + " 2027";
        // From 31 January and from 31 March, one step each must land in February 2027 and not skip
        // a month because February has no 31st.
        assertEquals(expected, moveMonth("31/01/2027", R.id.next_month));
        assertEquals(expected, moveMonth("31/03/2027", R.id.previous_month));
    }

    /**
     * Counts threads whose names begin with "Timer-", the default name of java.util.Timer threads.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                count++;
        return count;
    }

    @Test
    public void pausingAndResumingKeepsOnePollingTimer() throws Exception {
        waitForDay(today(0));
        int before = timerThreads();
        for (int i = 0; i < 3; i++)
            App.controller(main).pause().resume();
        App.waitFor("the paused timers to end", () -> timerThreads() <= before);
    }

    @Test
    public void aRecycledRowWithoutAnImageShowsTheDefaultPicture() throws Exception {
        waitForDay(today(0));
        // Reads the fragment's loaded list by reflection so that one real program can be placed
        // beside a program with an empty image link.
        List<Programacao> lista = ReflectionHelpers.getField(programacao, "lista");
        Programacao noImage = new Programacao();
        noImage.setPrograma("Sem imagem");
        noImage.setHora("23:59");
        noImage.setLink_image("");
        ProgramacaoAdapter adapter = new ProgramacaoAdapter(main, new ArrayList<>(List.of(lista.get(0), noImage)), new ArrayList<>());
        // The real program's row loads a bitmap first, so the later reuse has an old picture to
        // replace.
        View row = adapter.getView(0, null, list());
        ImageView image = row.findViewById(R.id.icon_list);
        App.waitFor("the first row's picture", () -> image.getDrawable() instanceof BitmapDrawable);
        // Reuses that same row for the program with no image; it must show thumb_placeholder and
        // not keep the previous bitmap.
        adapter.getView(1, row, list());
        assertEquals(R.drawable.thumb_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theDayLabelNamesYesterdayAndNoOtherDay() throws Exception {
        // Calls loadData directly with an MM/dd/yyyy date: yesterday gets the "Ontem, " prefix,
        // and a day five ahead gets none.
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
        // A long press on tomorrow's second row sets a reminder and shows its icon.
        assertTrue(longPress(1));
        assertEquals("Programa agendado", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The expected start is tomorrow at row 1's hour and minute; it keeps the current seconds
        // and milliseconds, so both sides are compared in whole minutes (integer division by
        // 60000).
        Calendar start = today(1);
        String[] hm = hora(1).split(":");
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        assertEquals(start.getTimeInMillis() / 60000, alarms.peekNextScheduledAlarm().triggerAtTime / 60000);

        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Fires the scheduled intent through Notify, as the alarm would.
        new Notify().onReceive(main, alarm);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // After longPress(1), row 1 is child 0, so this is the title of the program just
        // scheduled.
        String programa = ((TextView) list().getChildAt(0).findViewById(R.id.titulo)).getText().toString();
        assertEquals("O programa " + programa + " começará em breve",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());

        // A second long press on the same row cancels the reminder and hides the icon.
        assertEquals(false, longPress(1));
        assertEquals("Agendamento cancelado.", ShadowToast.getTextOfLatestToast());

        // The row of a reminder just set, recycled for another program, shows no reminder icon.
        assertTrue(longPress(2));
        // After longPress(2), child 0 is row 2, which has just got a reminder; giving it to
        // getView for row 3, which has none, must hide the icon.
        View row = list().getChildAt(0);
        assertEquals(View.GONE, list().getAdapter().getView(3, row, list()).findViewById(R.id.image_agendamento).getVisibility());
    }
}
