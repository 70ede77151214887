package bellavia.com.tvcancaonova.interfaces;

import bellavia.com.tvcancaonova.fragments.FragmentCustom;

/**
 * What a screen asks of the activity hosting it, forwarded by FragmentCustom.
 */
public interface FragmentListener {
    void changeTitle(String name);

    void changeFragment(FragmentCustom fragment);

    void showActionBar();

    void hideActionBar();
}
