/*
 * Two static helpers. One copies a local image file into a folder under the app's cache directory.
 * The other turns a stored photo key into a server address through UrlUtils.
 */
package com.kdweibo.android.image;

import com.galvonex.base.AppContext;
import com.kdweibo.android.util.UrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Photo addresses on the server and the local image cache. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Keeps a copy of a local image in the app's image cache (cache/images), under {@code cacheKey}
     * or, when that is null, the file's own name. A missing file is skipped.
     */
    public static void cacheLocalImage(String path, String cacheKey) {
        File source = new File(path);
        if (!source.isFile()) {
            return;
        }
        File dir = new File(AppContext.getContext().getCacheDir(), "images");
        dir.mkdirs();
        // An existing file with that name is overwritten, since FileOutputStream truncates it
        // first.
        File target = new File(dir, cacheKey == null ? source.getName() : cacheKey);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; data moves 8 KiB at a time.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy is only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /** The address of the photo the server stored under {@code photoKey}; a full url is kept as it is. */
    public static String getPhotoUrl(String photoKey) {
        // null is returned as null. Example: key "abc" becomes
        // getFullUrl("/openaccess/user/photo?id=abc").
        if (photoKey == null || photoKey.startsWith("http://") || photoKey.startsWith("https://")) {
            return photoKey;
        }
        return UrlUtils.getFullUrl("/openaccess/user/photo?id=" + photoKey);
    }
}
