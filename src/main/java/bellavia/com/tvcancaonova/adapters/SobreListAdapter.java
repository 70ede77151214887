/*
 * Binds ItemAbout entries to rows with a title, an optional subtitle and a switch. There is no
 * holder, so the three views are found again on every bind. The switch is shown only at positions
 * 4 and 5, and only when the item's getActiveSwitch() is true. Position 4 shows
 * checkedSwitchNotification and sends taps to onIconRightClick. Position 5 shows
 * checkedSwitchAudio and sends taps to onClick. The two checked setters only store a flag, so the
 * switches show a new value only after the list is refreshed.
 */
package bellavia.com.tvcancaonova.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.interfaces.ListViewListener;
import bellavia.com.tvcancaonova.objects.ItemAbout;

import java.util.ArrayList;

public class SobreListAdapter extends BaseAdapter {
    /**
     * Checked state shown on the switch at position 4.
     */
    private boolean checkedSwitchNotification;
    /**
     * Checked state shown on the switch at position 5.
     */
    private boolean checkedSwitchAudio;
    private Context context;
    private ArrayList<ItemAbout> listItems;
    private ListViewListener listViewListener;

    public SobreListAdapter(Context context, ArrayList<ItemAbout> listItems){
        this.context = context;
        this.listItems = listItems;
    }

    public void setListViewListener(ListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    public void setCheckedSwitchNotification(boolean checkedSwitchNotification) {
        this.checkedSwitchNotification = checkedSwitchNotification;
    }

    public void setCheckedSwitchAudio(boolean checkedSwitchAudio) {
        this.checkedSwitchAudio = checkedSwitchAudio;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no view to recycle; existing views are reused as they are.
        if(convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.sobre_list_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
        Switch toogle = (Switch) convertView.findViewById(R.id.toogleNotification);

        txtTitle.setText(listItems.get(position).getTitle());

        // The subtitle is hidden for an item without one, so a recycled row keeps none from
        // another item.
        if(listItems.get(position).getSubTitle() != null){
            txtSubTitle.setVisibility(View.VISIBLE);
            txtSubTitle.setText(listItems.get(position).getSubTitle());
        }else{
            txtSubTitle.setVisibility(View.GONE);
        }

        // The switch rows are chosen by their fixed index, so reordering the items changes which
        // setting a switch stands for. An item with an active switch at any other position shows
        // no switch.
        if(listItems.get(position).getActiveSwitch() && position == 4){
            toogle.setVisibility(View.VISIBLE);
            toogle.setChecked(checkedSwitchNotification);
            // The switch's own checked state is not read here; the listener gets the view and has
            // to read or set it.
            toogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listViewListener != null)
                        listViewListener.onIconRightClick(view);
                }
            });
        }else if(listItems.get(position).getActiveSwitch() && position == 5){
            toogle.setVisibility(View.VISIBLE);
            toogle.setChecked(checkedSwitchAudio);
            toogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listViewListener != null)
                        listViewListener.onClick(view);
                }
            });
        }else{
            // Hiding the switch also covers recycled rows that showed one before.
            toogle.setVisibility(View.GONE);
        }
        return convertView;
    }
}
