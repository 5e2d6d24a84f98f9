/*
 * Writes the password string into its own private preferences file under "password"; passing null
 * removes the entry.
 */
package com.kdweibo.android.data.prefs.account;

import android.content.Context;

import com.kdweibo.android.config.KdweiboApplication;

/** What the sign-in screen remembers (SharedPreferences "login_prefs"). */
public final class LoginPrefs {

    private LoginPrefs() {
    }

    public static void setPassword(String password) {
        KdweiboApplication.getContext().getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
                .edit().putString("password", password).apply();
    }
}
