/*
 * Shows a one-month calendar in a dialog, starting from the "date" argument in dd/MM/yyyy format.
 * onAttach parses that date into the shared calendar, and onCreateView builds the CalendarAdapter
 * with this calendar and the preferences name. The arguments and setSharedPreferencesName
 * therefore have to be set before the fragment is attached and its view is created. The next and
 * previous buttons and horizontal flings move the calendar one month, animate the ViewSwitcher,
 * refresh the adapter's days and update the month label. Tapping a day sends that date as
 * MM/dd/yyyy to CalendarChangeListener and closes the dialog.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.adapters.CalendarAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarDialogFragment extends DialogFragment{

    /**
     * Changed in place by month navigation; the same instance is passed to the adapter.
     */
    protected final Calendar calendar = Calendar.getInstance();
    private final Locale locale = Locale.getDefault();
    private View rootView;
    private CalendarAdapter calendarAdapter;
    private TextView currentMonth;
    private ViewSwitcher calendarSwitcher;
    private CalendarChangeListener calendarListener;
    private String day;
    private String sharedPreferencesName;
    private Dialog dialog;
    SharedPreferences configsSettings;


    public void setOnCalendarListener(CalendarChangeListener onCalendarListener) {
        calendarListener = onCalendarListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // For example "05/03/2021" parses to 5 March 2021, which sets the calendar's initial
        // month.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        day = getArguments().getString("date");
        Date dateParse = null;

        try {
            dateParse = format.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(dateParse);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance and its calendar across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.calendar_dialog, container, false);

        GridView calendarDays = (GridView) rootView.findViewById(R.id.calendar_days_grid);
        // Swipes detected over the day grid move the month, in the same way as the arrow buttons.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new SwipeGesture(getActivity()));

        GridView calendarView = (GridView) rootView.findViewById(R.id.calendar_grid);
        calendarSwitcher = (ViewSwitcher) rootView.findViewById(R.id.calendar_switcher);
        currentMonth = (TextView) rootView.findViewById(R.id.current_month);
        calendarAdapter = new CalendarAdapter(getActivity(), calendar, getSharedPreferencesName());
        updateCurrentMonth();

        ImageView nextMonth = (ImageView) rootView.findViewById(R.id.next_month);

        nextMonth.setOnClickListener(new NextMonthClickListener());
        ImageView previousMonth = (ImageView) rootView.findViewById(R.id.previous_month);

        previousMonth.setOnClickListener(new PreviousMonthClickListener());

        calendarView.setOnItemClickListener(new DayItemClickListener());

        calendarView.setAdapter(calendarAdapter);

        calendarView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // The header row of weekday names comes from a string array resource.
        calendarDays.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.day_item,
                getResources().getStringArray(R.array.days_array)));

        return rootView;
    }

    public String getSharedPreferencesName() {
        return sharedPreferencesName;
    }

    public void setSharedPreferencesName(String sharedPreferencesName) {
        this.sharedPreferencesName = sharedPreferencesName;
    }

    protected final void onNextMonth() {
        calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
        calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
        calendarSwitcher.showNext();

        // In December, the month and year roll over together and the day is set to 1; for example,
        // 15 Dec 2020 becomes 1 Jan 2021. Other months keep the day of month, cut to the new
        // month's last day when it is too large (31 Jan becomes 28 or 29 Feb).
        if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        } else {
            calendar.add(Calendar.MONTH, 1);
        }

        updateCurrentMonth();
    }

    protected final void onPreviousMonth() {
        calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
        calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
        calendarSwitcher.showPrevious();

        // In January, both the year and the month go back and the day is set to 1, so 10 Jan 2021
        // becomes 1 Dec 2020. Other months keep the day, cut to the month's length, so 31 Mar
        // becomes 28 or 29 Feb.
        if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
            calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }

        updateCurrentMonth();
    }

    protected void updateCurrentMonth() {
        // The adapter is refreshed before the label changes, and on every call, including the
        // first one from onCreateView.
        calendarAdapter.refreshDays();
        // %tB gives the full month name in the default locale; in English, for example, the label
        // reads "March 2021".
        String text = String.format(locale, "%tB", calendar);

        currentMonth.setText(text + " " + calendar.get(Calendar.YEAR));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        // With top gravity, y is an offset in pixels from the top edge of the screen, not scaled
        // for density.
        wmlp.y = 90;   //y position

        dialog.getWindow().setAttributes(wmlp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface CalendarChangeListener {
        void onCalendarChangedDialog(String date);
    }

    private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

        /**
         * The distance and speed limits come from the system touch slop and the minimum fling
         * velocity, both scaled for the screen density.
         */
        private final int swipeMinDistance;
        private final int swipeThresholdVelocity;

        public SwipeGesture(Context context) {
            final ViewConfiguration vc = ViewConfiguration.get(context);
            swipeMinDistance = vc.getScaledTouchSlop();
            swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            // A swipe to the left shows the next month, and a swipe to the right shows the
            // previous one; vertical movement is ignored. For example, a fling from x 300 to x 100
            // with a slop of 16 moves 200, more than 16, so it goes to the next month.
            if (event1.getX() - event2.getX() > swipeMinDistance
                    && Math.abs(velocityX) > swipeThresholdVelocity) {
                onNextMonth();
            } else if (event2.getX() - event1.getX() > swipeMinDistance
                    && Math.abs(velocityX) > swipeThresholdVelocity) {
                onPreviousMonth();
            }

            return false;
        }
    }
    private final class PreviousMonthClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onPreviousMonth();
        }
    }

    private final class NextMonthClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onNextMonth();
        }
    }

    private final class DayItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The day number is taken from the text of the tapped cell.
            TextView dayOfMonth = (TextView) view.findViewById(R.id.date);

            if (calendarListener != null) {
                DateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");

                // MONTH counts from 0, hence the +1. For March 2021 and a cell reading "7", this
                // builds "3/7/2021"; parsing and formatting it again pads it to "03/07/2021".
                String inputDate = (calendar.get(Calendar.MONTH) + 1) + "/" + dayOfMonth.getText().toString() + "/" + calendar.get(Calendar.YEAR);
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                Date date = null;

                try {
                    date = format.parse(inputDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendarListener.onCalendarChangedDialog(format1.format(date));
            }
            // The dialog closes whether or not a listener is set; dialog is assigned in
            // onCreateDialog.
            dialog.cancel();
        }

    }
}
