package bellavia.com.tvcancaonova.util;

import bellavia.com.tvcancaonova.BuildConfig;

/**
 * The app's version name and package, as the build records them.
 */
public class Utils {

    public static String getVersionInfo() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getAppInfo() {
        return BuildConfig.APPLICATION_ID;
    }
}
