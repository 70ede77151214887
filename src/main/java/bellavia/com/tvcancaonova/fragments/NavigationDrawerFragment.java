package bellavia.com.tvcancaonova.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.adapters.MenuListAdapter;
import bellavia.com.tvcancaonova.objects.ItemMenu;

import java.util.ArrayList;

/**
 * The navigation drawer: the donation campaign and the list of screens; a tap tells the activity
 * and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        String[] titles = getResources().getStringArray(R.array.menu_titles);
        String[] subtitles = getResources().getStringArray(R.array.menu_subtitles);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_icons);
        ArrayList<ItemMenu> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++)
            items.add(new ItemMenu(titles[i], subtitles[i], icons.getResourceId(i, 0)));
        icons.recycle();

        ListView list = (ListView) view.findViewById(R.id.drawer_list);
        list.setAdapter(new MenuListAdapter(getActivity(), items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (drawerLayout != null)
                    drawerLayout.closeDrawer(getView());
                callbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return view;
    }

    /**
     * The action bar's home button opens and closes the drawer.
     */
    public void setUp(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
