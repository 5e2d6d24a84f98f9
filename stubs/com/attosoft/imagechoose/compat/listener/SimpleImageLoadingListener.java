/*
 * Stand-in for the attosoft image-chooser library's SimpleImageLoadingListener
 * (no registry here serves it): an ImageLoadListener whose methods do nothing until overridden.
 */
package com.attosoft.imagechoose.compat.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.attosoft.imagechoose.compat.ImageLoadListener;

public class SimpleImageLoadingListener implements ImageLoadListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view) {
    }
}
