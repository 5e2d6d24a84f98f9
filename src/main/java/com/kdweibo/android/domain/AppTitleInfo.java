/*
 * Exposes the two title colour strings read-only; none of the fields has a setter.
 */
package com.kdweibo.android.domain;

/** A light app's name and title colours, as the app centre gives them. */
public class AppTitleInfo {
    private String appName;
    private String titleBgColor;
    private String titlePbColor;

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public String getTitlePbColor() {
        return titlePbColor;
    }
}
