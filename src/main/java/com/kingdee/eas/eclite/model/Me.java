/*
 * Holds one shared signed-in user and tells whether a given id refers to that user.
 */
package com.kingdee.eas.eclite.model;

import android.text.TextUtils;

/** The signed-in user: the person, plus the account's user id, company (eid), phone and email. */
public class Me extends PersonDetail {

    private static final long serialVersionUID = 1L;

    /**
     * The one shared instance; it is created with all of its fields null.
     */
    private static final Me ME = new Me();

    public String userId;
    public String open_eid;
    public String defaultPhone;
    public String email;

    public static Me get() {
        return ME;
    }

    /** True when {@code userId} names the signed-in user: the account's user id or the wbUserId meetings use. */
    public boolean isCurrentMe(String userId) {
        // An empty or null id never matches, so it is not taken for the user even while both
        // stored ids are still null.
        return !TextUtils.isEmpty(userId) && (TextUtils.equals(userId, this.userId) || TextUtils.equals(userId, wbUserId));
    }
}
