/*
 * Plain account fields that UserPrefs saves and reads back as Gson JSON.
 */
package com.kdweibo.android.domain;

import java.io.Serializable;

/** The signed-in account as stored on the device. */
public class User implements Serializable {

    /**
     * Pins the Java serialization version.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String screenName;
    /** The key of the avatar photo (the url is built from it for display). */
    public String profileImageUrl;
}
