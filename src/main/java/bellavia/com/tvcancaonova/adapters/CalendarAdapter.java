package bellavia.com.tvcancaonova.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The day cells of the month the shared calendar is on: blank cells up to the first day's weekday
 * (the grid starts on Sunday), then one cell per day with its number in R.id.date.
 */
public class CalendarAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Calendar calendar;
    private final ArrayList<String> days = new ArrayList<>();

    public CalendarAdapter(Context context, Calendar calendar, String sharedPreferencesName) {
        this.inflater = LayoutInflater.from(context);
        this.calendar = calendar;
    }

    /**
     * Rebuilds the cells from the calendar's current month and year.
     */
    public void refreshDays() {
        days.clear();
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++)
            days.add("");
        int last = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= last; day++)
            days.add(String.valueOf(day));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Blank cells can't be chosen. */
    @Override
    public boolean isEnabled(int position) {
        return days.get(position).length() > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.calendar_item, parent, false);
        ((TextView) convertView.findViewById(R.id.date)).setText(days.get(position));
        return convertView;
    }
}
