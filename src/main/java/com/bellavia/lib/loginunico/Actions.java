/*
 * Static login helpers where only isLogged has logic. It returns true just when loggedUser yields
 * a user, and loggedUser returns null, so isLogged returns false.
 */
package com.bellavia.lib.loginunico;

import android.content.Context;

import com.bellavia.lib.loginunico.model.User;

public class Actions {

    public static void openLoginPage(Context context) {
    }

    public static void openEditPage(Context context) {
    }

    public static boolean isLogged(Context context) {
        User user = loggedUser(context);
        if (user == null)
            return false;
        return true;
    }

    public static User loggedUser(Context context) {
        return null;
    }

    public static void logOff(Context context) {
    }

    private void clearCookies(Context context) {
    }
}
