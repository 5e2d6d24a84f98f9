/*
 * Every public load funnels into start, which tags the view with a url-and-size key and serves a
 * cache hit at once. Otherwise it shows the loading placeholder and queues open and decode on a
 * two-thread pool. The decoded bitmap is cached and posted to the main thread, where it is shown
 * only if the view's tag still holds the same key. Listener calls for a cache hit or an empty url
 * run on the caller's thread; after a decode they run on the main thread.
 */
package com.kdweibo.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.galvonex.logsdk.LogSdk;
import com.hszy.yzj.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image (an http(s) url, a content:// or file:// uri, or a file path) into an ImageView off
 * the main thread. The view shows the placeholder meanwhile and on failure. A view that is given
 * another url before its load ends keeps only the last one.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";
    /** Longest side a bitmap is decoded at when the caller names no size. */
    private static final int MAX_SIZE = 1024;

    /**
     * At most two images are fetched and decoded at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * sizeOf counts bytes, so the limit is 8 MiB of pixels. For example, a 1024x768 bitmap at the
     * default four bytes per pixel takes 3 MiB.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static void load(Context context, String url, ImageView imageView) {
        // A placeholder of 0 means the view is cleared, rather than given a drawable, while
        // loading and on failure.
        load(context, url, imageView, 0);
    }

    public static void load(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        load(context, url, imageView, placeholder, placeholder, null);
    }

    public static void load(Context context, String url, ImageView imageView, @DrawableRes int loadingRes,
                            @DrawableRes int failRes, ImageLoadListener listener) {
        start(context, url, imageView, loadingRes, failRes, 0, MAX_SIZE, MAX_SIZE, listener);
    }

    /** Loads the image scaled to {@code width} x {@code height}, with corners of {@code radius} px. */
    public static void loadRoundImage(Context context, String url, ImageView imageView, @DrawableRes int placeholder,
                                      int radius, int width, int height) {
        // A width or height of 0 turns off sampling in decode, so the image is decoded at full
        // size.
        start(context, url, imageView, placeholder, placeholder, radius, width, height, null);
    }

    /** The url of the image at {@code size} px: the server sizes it by the "spec" parameter. */
    public static String getSizedUrl(String url, int size) {
        // Only values starting with "http", which includes https, get the parameter; null, empty
        // and local paths come back unchanged. For example, a url with no "?" gains "?spec=100"
        // for size 100, and one that already has a query gains "&spec=100".
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "spec=" + size;
    }

    private static void start(Context context, final String url, final ImageView imageView, final int loadingRes,
                              final int failRes, final int radius, final int width, final int height,
                              final ImageLoadListener listener) {
        final Context appContext = context.getApplicationContext();
        // Example: url u at 1024 by 1024 gives key "u#1024x1024", so the same url at another size
        // is cached and tracked separately.
        final String key = url + "#" + width + "x" + height;
        // The posted result below compares against this to spot a view that has moved on.
        imageView.setTag(R.id.platform_image_loader_url, key);
        if (listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        // An empty url skips the cache and falls through to the failure path below.
        Bitmap cached = TextUtils.isEmpty(url) ? null : CACHE.get(key);
        if (cached != null) {
            show(appContext, imageView, cached, radius);
            if (listener != null) {
                listener.onLoadingComplete(url, imageView, cached);
            }
            return;
        }
        setPlaceholder(imageView, loadingRes);
        if (TextUtils.isEmpty(url)) {
            setPlaceholder(imageView, failRes);
            if (listener != null) {
                listener.onLoadingFailed(url, imageView);
            }
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(appContext, url, width, height);
                } catch (IOException | RuntimeException e) {
                    // Any IO or runtime failure, such as a non-2xx response, leaves bitmap null
                    // and so ends in the failure placeholder.
                    LogSdk.d(TAG, "load " + url + " failed: " + e);
                }
                if (bitmap != null) {
                    // Cached even when the view has moved on, so a later request for this key is
                    // served at once.
                    CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another url or size now carries a different key, so
                        // the result is dropped without a listener call.
                        if (!key.equals(imageView.getTag(R.id.platform_image_loader_url))) {
                            return;
                        }
                        if (result != null) {
                            show(appContext, imageView, result, radius);
                            if (listener != null) {
                                listener.onLoadingComplete(url, imageView, result);
                            }
                        } else {
                            setPlaceholder(imageView, failRes);
                            if (listener != null) {
                                listener.onLoadingFailed(url, imageView);
                            }
                        }
                    }
                });
            }
        });
    }

    private static void setPlaceholder(ImageView imageView, int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static void show(Context context, ImageView imageView, Bitmap bitmap, int radius) {
        // A positive radius rounds the corners by that many pixels; 0 or less shows the bitmap
        // square.
        if (radius > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            drawable.setCornerRadius(radius);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static InputStream open(Context context, String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division lets only 2xx through. For example, 404 / 100 is 4, so a 404
            // becomes an IOException reading "HTTP 404".
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return connection.getInputStream();
        }
        Uri uri = url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + url);
        }
        return in;
    }

    /** Decodes the image, sampled down so that it is not much larger than width x height. */
    private static Bitmap decode(Context context, String url, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, url)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving once more still leaves both sides at or above the
        // target. Example: 4000x3000 against 1024x1024 passes at sample 1 but stops at 2 (1000 is
        // below 1024), so it decodes at 2000x1500.
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width
                && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Opened again because the bounds pass consumed the first stream; for http, that means a
        // second request.
        try (InputStream in = open(context, url)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
