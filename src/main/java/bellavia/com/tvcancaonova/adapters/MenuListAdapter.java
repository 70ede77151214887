/*
 * Supplies navigation drawer rows from a list of ItemMenu, each row showing an icon resource, a
 * title and a subtitle. A row view passed back as convertView is reused, and menu_list_item is
 * inflated only when it is null.
 */
package bellavia.com.tvcancaonova.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.objects.ItemMenu;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ItemMenu> navDrawerItems;

	public MenuListAdapter(Context context, ArrayList<ItemMenu> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because convertView is reused, every field set below must be set for each position, not
		// only on first inflation.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.menu_list_item, null);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtSubTitle = (TextView) convertView.findViewById(R.id.subtitle);
		// The highlight color is set on the "COLABORE" row and reset on the others, since views are
		// recycled.
		if(navDrawerItems.get(position).getTitle().toUpperCase().equals("COLABORE")){
			txtTitle.setTextColor(context.getResources().getColor(R.color.menu_colabore));
		}else{
			txtTitle.setTextColor(context.getResources().getColor(R.color.menu_text));
		}
		// getIcon must return a drawable resource id, since it goes to setImageResource.
		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());

		txtSubTitle.setText(navDrawerItems.get(position).getSubTitle());

		return convertView;
	}

}
