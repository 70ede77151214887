package com.onesignal;

import android.util.Log;

/**
 * Stand-in for the OneSignal push service, which no registry here serves: it keeps the
 * subscription state the app sets and logs each change under the tag "OneSignal".
 */
public class OneSignal {

    private static boolean subscribed = true;

    public static void setSubscription(boolean enable) {
        subscribed = enable;
        Log.i("OneSignal", "subscription " + subscribed);
    }
}
