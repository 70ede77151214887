/*
 * Base fragment that passes title, navigation and action-bar requests to a FragmentListener and
 * does nothing when none is set. The screen is locked to portrait while the fragment is attached.
 * When its view is destroyed, sensor rotation is allowed again and the action bar is shown.
 * conectionFail opens the no-internet screen and waits for its result.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import bellavia.com.tvcancaonova.activities.InternetNotFoundActivity;
import bellavia.com.tvcancaonova.interfaces.FragmentListener;

public class FragmentCustom extends Fragment {

    /**
     * Protected so subclasses can call the host directly as well as through these helpers.
     */
    protected FragmentListener fragmentListener;

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void changeTitle(String name) {
        // The title is shown in upper case, converted with the default locale.
        if (fragmentListener != null)
            fragmentListener.changeTitle(name.toUpperCase());
    }

    public void changeFragment(FragmentCustom fragment) {
        if (fragmentListener != null)
            fragmentListener.changeFragment(fragment);
    }

    public void showActionBar() {
        if (fragmentListener != null)
            fragmentListener.showActionBar();
    }

    public void hideActionBar() {
        if (fragmentListener != null)
            fragmentListener.hideActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Showing the action bar here undoes any hideActionBar call the fragment made.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        showActionBar();
    }

    public void conectionFail(Context context, Activity activity) {
        Intent returnIntent = new Intent(context, InternetNotFoundActivity.class);
        // The result comes back to the given activity's onActivityResult with request code 1.
        activity.startActivityForResult(returnIntent, 1);
    }
}
