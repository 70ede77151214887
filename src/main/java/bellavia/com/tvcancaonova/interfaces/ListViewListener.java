package bellavia.com.tvcancaonova.interfaces;

import android.view.View;

/**
 * Clicks on the parts of a list row.
 */
public interface ListViewListener {
    void onIconLeftClick(View v);

    void onIconRightClick(View v);

    void onClick(View v);
}
