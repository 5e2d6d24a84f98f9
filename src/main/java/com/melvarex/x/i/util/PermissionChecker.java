/*
 * Static helper that cannot be instantiated and checks permissions against this process's own pid
 * and uid.
 */
package com.melvarex.x.i.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * True only when every one of the permissions is granted to this process.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first denied permission; an empty array skips the loop and returns true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
