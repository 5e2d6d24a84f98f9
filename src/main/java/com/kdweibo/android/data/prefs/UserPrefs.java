/*
 * Reads and writes the signed-in account's values through static methods, in one private
 * preferences file. The account itself is stored as Gson JSON under "current_user". Strings
 * default to "" and the reset flag to false when nothing was stored.
 */
package com.kdweibo.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.kdweibo.android.config.KdweiboApplication;
import com.kdweibo.android.domain.User;

/** The signed-in user's settings and sign-in token (SharedPreferences "user_prefs"). */
public final class UserPrefs {

    private UserPrefs() {
    }

    private static SharedPreferences prefs() {
        return KdweiboApplication.getContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /** True while the account must set a new password before going on. */
    public static boolean isNeedResetPwd() {
        return prefs().getBoolean("need_reset_pwd", false);
    }

    public static void setNeedResetPwd(boolean need) {
        prefs().edit().putBoolean("need_reset_pwd", need).apply();
    }

    /** The phone number bound to the account, "" when none. */
    public static String getBindPhone() {
        return prefs().getString("bind_phone", "");
    }

    /** The stored account, an empty one when none is stored. */
    public static User getCurrentUser() {
        String json = prefs().getString("current_user", null);
        // A stored "null", as saveCurrentUser(null) writes, parses to null and so also yields a
        // fresh empty User. Malformed JSON throws from Gson.
        User user = json == null ? null : new Gson().fromJson(json, User.class);
        return user == null ? new User() : user;
    }

    public static void saveCurrentUser(User user) {
        // Gson writes User's fields, and a later getCurrentUser parses them back into a new
        // object.
        prefs().edit().putString("current_user", new Gson().toJson(user)).apply();
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    public static String getTokenSecret() {
        return prefs().getString("token_secret", "");
    }
}
