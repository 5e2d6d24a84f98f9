/*
 * Builds the intents that let other apps pick, shoot or crop a photo. startCamera and
 * getCropIntent pass their output file through uriOf, which chooses a content uri under AUTHORITY
 * or a file uri depending on the API level. Both add uri grants so that the receiving app may
 * write the output. For a camera shot, the crop intent also lets the crop app read its input.
 */
package com.kdweibo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents for the device's gallery, camera and crop apps. Files of the app reach them through the
 * FileProvider {@link #AUTHORITY} from Android 7 (API 24) on, as plain file uris before.
 */
public final class PhotoUtils {

    /**
     * This must match the authority of a FileProvider the app declares, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.hszy.yzj.fileprovider";
    /** Side of the square the crop app returns. */
    private static final int CROP_SIZE = 300;

    private PhotoUtils() {
    }

    /** Picks one image from the gallery; null when the device has no app for it. */
    public static Intent getGalleryIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Checking resolveActivity first keeps the caller from starting an intent nothing handles,
        // which would throw ActivityNotFoundException.
        return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
    }

    /** Opens the camera, which writes the photo into {@code output}; the result comes with {@code requestCode}. */
    public static void startCamera(Activity activity, int requestCode, File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Unlike the other methods, this starts the activity itself, so a device without a camera
        // app makes this call throw ActivityNotFoundException.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops {@code input} to a square written into {@code output}. An input from the camera is the
     * app's own file, which the crop app may read only by the grant this intent carries.
     */
    public static Intent getCropIntent(Context context, File output, Uri input, boolean fromCamera) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Together with the 1:1 aspect, these ask the crop app for a CROP_SIZE by CROP_SIZE
        // picture, that is 300 by 300.
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // With return-data false, the bitmap stays out of the result intent and the picture is
        // read from the output file instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(context, output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (fromCamera) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static Uri uriOf(Context context, File file) {
        // An SDK_INT above M means API 24 or later, where handing a file uri to another app throws
        // FileUriExposedException.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(context, AUTHORITY, file) : Uri.fromFile(file);
    }
}
