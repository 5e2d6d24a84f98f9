/*
 * Holds the resources for one action row: a string for its label plus either a color or an icon,
 * along with an index chosen by the caller. Two factory methods build it, and the fields cannot
 * change after creation.
 */
package com.zennoria.meeting.app.ui.action;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ActionItem {

    @StringRes
    private int textRes;

    @ColorRes
    private int colorRes;

    @DrawableRes
    private int iconRes;

    private int index;

    /**
     * Private so items can only be built through the two factories.
     */
    private ActionItem() {
    }

    /**
     * iconRes stays at the int default of 0 for items built here.
     */
    public static ActionItem withColor(int textRes, int colorRes, int index) {
        ActionItem item = new ActionItem();
        item.textRes = textRes;
        item.colorRes = colorRes;
        item.index = index;
        return item;
    }

    /**
     * colorRes stays at the int default of 0 for items built here.
     */
    public static ActionItem withIcon(int textRes, int iconRes, int index) {
        ActionItem item = new ActionItem();
        item.textRes = textRes;
        item.iconRes = iconRes;
        item.index = index;
        return item;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getIndex() {
        return index;
    }
}
