/*
 * Reads the signed-in account's open token from private SharedPreferences.
 */
package com.kingdee.emp.data.account;

import android.content.Context;

import com.kdweibo.android.config.KdweiboApplication;

/** The signed-in account's open-platform credentials (SharedPreferences "account_config"). */
public final class AccountConfig {

    private static final AccountConfig INSTANCE = new AccountConfig();

    private AccountConfig() {
    }

    public static AccountConfig getInstance() {
        return INSTANCE;
    }

    public String getOpenToken() {
        // Returns "" when no token is stored, so callers cannot tell a missing token from an empty
        // one.
        return KdweiboApplication.getContext().getSharedPreferences("account_config", Context.MODE_PRIVATE)
                .getString("open_token", "");
    }
}
