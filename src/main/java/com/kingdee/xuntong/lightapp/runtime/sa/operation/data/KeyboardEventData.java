/*
 * A plain holder whose public int fields all start at 0 until the sender fills them.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.data;

/** Sent with KEYBOARD_CHANGE: visible is 1 or 0, sizes in pixels. */
public class KeyboardEventData {
    public int visible;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public int webViewWidth;
    public int webViewHeight;
}
