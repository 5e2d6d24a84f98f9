/*
 * Checks ImageLoader with local files. A PNG written to the cache directory ends up in the view as
 * a BitmapDrawable with the source's size and colour. A missing path instead calls the failure
 * listener with that path and leaves a drawable that was not decoded from a file. Loading finishes
 * asynchronously, so both tests wait with idleUntil.
 */
package com.kdweibo.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.attosoft.imagechoose.compat.listener.SimpleImageLoadingListener;
import com.hszy.yzj.R;
import com.hszy.yzj.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void loadsALocalFileIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 40x20 solid red bitmap, so width and any pixel can be checked after decoding; PNG at
        // quality 100 is lossless.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(app);
        ImageLoader.load(app, file.getAbsolutePath(), view, R.drawable.platform_dialog_bg);

        // Waits until a decoded bitmap replaces whatever the view held while the load ran.
        TestUtil.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void aMissingImageEndsOnTheFailurePlaceholderAndTellsTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        final String[] failed = new String[1];
        String missing = new File(app.getCacheDir(), "none.png").getAbsolutePath();
        ImageLoader.load(app, missing, view, 0, R.drawable.platform_dialog_bg, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View v) {
                failed[0] = imageUri;
            }
        });
        // The listener records the failing URI, which also ends the wait.
        TestUtil.idleUntil(() -> failed[0] != null);
        assertEquals(missing, failed[0]);
        // A drawable that is not a BitmapDrawable shows the view ended on the placeholder rather
        // than on a decoded image.
        assertTrue(view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable));
    }
}
