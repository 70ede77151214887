/*
 * Shows the about screen: the app version, a list built from the sobre_items string array, and two
 * switch rows whose on/off flags live in the activity's private preferences. onCreateView reads
 * both stored flags and gives them to the adapter before attaching it, so the switches open in
 * their saved state. Taps on rows 0 to 3 open a Play Store page or push another fragment onto the
 * back stack. Switch changes come back through onIconRightClick (notifications) and onClick
 * (audio), which store the switch's checked state; the notification path also updates the
 * OneSignal subscription. sharedPref is assigned in onCreateView, so every preference helper
 * depends on that call having run.
 */
package bellavia.com.tvcancaonova.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.adapters.SobreListAdapter;
import bellavia.com.tvcancaonova.interfaces.FragmentListener;
import bellavia.com.tvcancaonova.interfaces.ListViewListener;
import bellavia.com.tvcancaonova.objects.ItemAbout;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;
import bellavia.com.tvcancaonova.util.Utils;

import com.onesignal.OneSignal;

import java.util.ArrayList;

public class SobreFragment extends FragmentCustom
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentListener,
        ListViewListener {

    private ListView sobreListView;
    private Utils utils;
    private Switch notificationStatus;
    private Switch audioStatus;
    SharedPreferences sharedPref;
    /**
     * Holds the last fragment opened from the list; it is replaced on every tap of row 1 or 2.
     */
    FragmentCustom frag = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalytics.sendAnalystic(getActivity(), "Sobre");
        View view = inflater.inflate(R.layout.fragment_sobre, container, false);
        // Activity.getPreferences opens a file tied to the hosting activity, which is not the
        // shared_key file that SugestaoFragment uses.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        changeTitle("Sobre");

        TextView txtAppVersion = (TextView) view.findViewById(R.id.app_version);
        txtAppVersion.setText(String.format("Aplicativo TV Canção Nova - Versão %s", Utils.getVersionInfo()));

        sobreListView = (ListView) view.findViewById(R.id.list_itens_sobre);
        // Both flags are read here, each time the view is created, so the adapter always shows the
        // currently stored values.
        formatSobreListView(view, verifyNotificationStatus(), verifyAudioStatus());

        sobreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TOI", String.valueOf(position));
                // Positions follow the order of R.array.sobre_items. Rows 4 and 5 are the switch
                // rows and have no case, so tapping them does nothing here; their changes arrive
                // through the listener callbacks instead.
                switch(position){
                    case 0:
                        callGooglePlayStore();
                        break;
                    case 1:
                        frag = new SugestaoFragment();
                        callFragment(frag, "sugestoes");
                        break;
                    case 2:
                        frag = new TermosDeUsoFragment();
                        callFragment(frag, "termosdeuso");
                        break;
                    case 3:
                        callGooglePlayDeveloperApps();
                        break;
                }
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    public void callGooglePlayDeveloperApps(){
        // The "+" encodes the space in the publisher name inside the query string.
        String myPublisherName = "Canção+Nova";

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + myPublisherName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id="
                            + myPublisherName)));
        }
    }

    /**
     * Creates one ItemAbout per array entry. Only indices 4 and 5 get a switch and a description;
     * every other row gets a null description and no switch. For example, a six-entry array gives
     * four plain rows and two switch rows.
     */
    private void formatSobreListView(View v, boolean toogleCheckedNotification, boolean toogleCheckedAudio) {
        // Looks the list up again from the passed view, using the same id that onCreateView
        // already used.
        sobreListView = (ListView) v.findViewById(R.id.list_itens_sobre);
        ArrayList<ItemAbout> list = new ArrayList<>();
        String[] menuItems = getResources().getStringArray(R.array.sobre_items);

        for(int i=0;i<menuItems.length;i++){
            ItemAbout itemAbout = null;
            Boolean hasSwitch = false;
            String itemAboutDescription = null;

            if(i == 4){
                hasSwitch = true;
                itemAboutDescription = getString(R.string.notificacao_menu_descricao);
            }else if(i == 5){
                hasSwitch = true;
                itemAboutDescription = getString(R.string.ativar_audio_descricao);
            }

            itemAbout = new ItemAbout(menuItems[i], itemAboutDescription, hasSwitch);
            list.add(itemAbout);
        }

        SobreListAdapter adapter = new SobreListAdapter(getActivity().getApplicationContext(), list);
        // Registers this fragment with the adapter so the adapter can report switch changes back
        // to it.
        adapter.setListViewListener(this);
        adapter.setCheckedSwitchNotification(toogleCheckedNotification);
        adapter.setCheckedSwitchAudio(toogleCheckedAudio);
        sobreListView.setAdapter(adapter);
    }

    private void callGooglePlayStore() {
        // The value from Utils.getAppInfo is used as the package id of the store details page.
        String appPackageName = Utils.getAppInfo();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // The fallback web address comes from the google_play_url string resource, with "?id="
            // and the package appended.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_url) + "?id=" + appPackageName)));
        }
    }

    /**
     * Makes this fragment the new fragment's listener, then swaps it into R.id.container and
     * records the transaction under the tag, so Back returns to this screen.
     */
    private void callFragment(FragmentCustom fragment, String tag) {
        fragment.setFragmentListener(this);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    private void callSlide(){
    }

    @Override
    public void onIconLeftClick(View v) {

    }

    /**
     * Looks up the notification switch inside the clicked row and stores its current checked
     * state, so the saved flag matches what the user now sees.
     */
    @Override
    public void onIconRightClick(View v) {
       notificationStatus = (Switch) v.findViewById(R.id.toogleNotification);
        if(!notificationStatus.isChecked()) {
            changeNotificationStatus(false);
        }else{
            changeNotificationStatus(true);
        }
    }

    /**
     * Keeps the stored flag and the OneSignal subscription in step. Enabling subscribes before
     * saving; disabling saves before unsubscribing.
     */
    private void changeNotificationStatus(Boolean status) {
        if(status){
            OneSignal.setSubscription(true);
            setNotificationStatus(true);
        }else{
            setNotificationStatus(false);
            OneSignal.setSubscription(false);
        }
    }

    private void setNotificationStatus(Boolean status) {
        // commit writes synchronously; its boolean result is ignored.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.notificacao_status), status);
        editor.commit();
    }

    private boolean verifyNotificationStatus() {
        // Defaults to true when nothing is stored yet, so notifications appear switched on at
        // first launch.
        Boolean notificationStatus = sharedPref.getBoolean(getString(R.string.notificacao_status), true);
        if(notificationStatus) {
            return true;
        }else{
            return false;
        }
    }

    private void setTextViewHelveticaFont(TextView textView){
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"font/helvetica-normal.ttf"));
    }

    /**
     * Audio switch callback: the checked state found under the R.id.toogleNotification id inside v
     * is stored as the audio flag.
     */
    @Override
    public void onClick(View v) {
        audioStatus = (Switch) v.findViewById(R.id.toogleNotification);
        if(!audioStatus.isChecked()) {
            changeAudioStatus(false);
        }else{
            changeAudioStatus(true);
        }
    }

    private void changeAudioStatus(boolean status) {
        if(status){
            setAudioStatus(true);
        }else{
            setAudioStatus(false);
        }
    }

    private void setAudioStatus(boolean status) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written under the audio_status key in the same activity preferences that
        // verifyAudioStatus reads.
        editor.putBoolean(getString(R.string.audio_status), status);
        editor.commit();
    }

    private boolean verifyAudioStatus() {
        // Defaults to false, so the audio switch starts off until the user enables it.
        Boolean audioStatus = sharedPref.getBoolean(getString(R.string.audio_status), false);
        if(audioStatus) {
            return true;
        }else{
            return false;
        }
    }
}
