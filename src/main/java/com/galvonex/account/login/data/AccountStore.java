/*
 * Keeps per-user values in one private SharedPreferences file, with one key per user id made of a
 * prefix plus the id.
 */
package com.galvonex.account.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.base.AppContext;

/**
 * The signed-in accounts kept on the device, one entry per user id (the avatar's photo key).
 */
public class AccountStore {

    private static final String PREFS = "account_store";
    private static final String KEY_AVATAR = "avatar_";

    private final SharedPreferences prefs;

    public AccountStore() {
        prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores the photo key of the user's new avatar. */
    public void updateAvatar(String userId, String photoKey) {
        // A new photo key replaces the user's old one, and apply writes it to disk in the
        // background.
        prefs.edit().putString(KEY_AVATAR + userId, photoKey).apply();
    }
}
