/*
 * Gives the app-private photo folder under the internal files directory, creating it on demand so
 * callers can write into it at once.
 */
package com.galvonex.utils;

import com.galvonex.base.AppContext;

import java.io.File;

/**
 * The app's own folders. The photo folder is shared with the camera and crop apps through the
 * FileProvider {@code com.hszy.yzj.fileprovider} (res/xml/account_file_paths.xml).
 */
public final class FileDirUtils {

    private FileDirUtils() {
    }

    /** files/photo, made when missing: camera captures and crop outputs. */
    public static File getPhotoDir() {
        File dir = new File(AppContext.getContext().getFilesDir(), "photo");
        // Checked on every call, so a folder removed while the app runs is made again on the next
        // request.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
