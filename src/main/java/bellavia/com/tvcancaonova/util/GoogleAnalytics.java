package bellavia.com.tvcancaonova.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the screen the user opened to the analytics service.
 */
public class GoogleAnalytics {

    public static void sendAnalystic(Context context, String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        FirebaseAnalytics.getInstance(context).logEvent("screen_view", params);
    }
}
