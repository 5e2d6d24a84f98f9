/*
 * Implementations get the raw request code, result code and Intent, and the Intent may be null.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.result;

import android.content.Intent;

/** Takes an activity result; true when it was this handler's request. */
public interface ActivityResultHandler {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
