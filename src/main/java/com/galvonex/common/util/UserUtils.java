/*
 * Returns the userId field of whatever Me.get() returns, read again on each call.
 */
package com.galvonex.common.util;

import com.kingdee.eas.eclite.model.Me;

/**
 * The signed-in user.
 */
public class UserUtils {

    public static String getUserId() {
        return Me.get().userId;
    }
}
