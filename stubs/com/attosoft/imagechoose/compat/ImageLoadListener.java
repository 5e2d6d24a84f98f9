/*
 * Stand-in for the attosoft image-chooser library's image loading listener
 * (com.attosoft.imagechoose.compat.ImageLoadListener; no registry here serves it).
 * The app's ImageLoader calls it as a load goes along.
 */
package com.attosoft.imagechoose.compat;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingFailed(String imageUri, View view);
}
