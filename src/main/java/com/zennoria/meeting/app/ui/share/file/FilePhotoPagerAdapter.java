/*
 * Pager adapter that creates one zoomable PhotoView per URL and loads its image with "downloading"
 * and "failed" placeholders. A tap on a page always goes to the click listener, and on a page
 * whose load failed it also starts the download again. Each page view is itself the key object
 * that ViewPager tracks. Whichever page becomes primary is reset to scale 1.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.kdweibo.android.image.ImageLoader;
import com.zennoria.meeting.app.R;

import java.util.List;

class FilePhotoPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * getCount and createItemView read this list each time they are called; it is not copied.
     */
    private List<String> urls;
    private PhotoClickListener clickListener;
    private PhotoView currentView;

    public FilePhotoPagerAdapter(Context context, List<String> urls, PhotoClickListener clickListener) {
        this.context = context;
        this.urls = urls;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is the only match needed.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this for the current page whenever it repopulates, and each call returns
        // that page to scale 1.
        currentView = (PhotoView) object;
        currentView.setScale(1f);
    }

    @NonNull
    public View createItemView(ViewGroup parent, int position) {
        String url = urls.get(position);
        final PhotoView imageView = new PhotoView(parent.getContext());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, before the retry check.
                clickListener.onClick();
                // A tap on a page that failed to load retries the download
                if ("onLoadingFailed".equals(imageView.getTag())) {
                    // The tag is cleared before retrying, so a second failure can set it again.
                    imageView.setTag(null);
                    loadImage(url, imageView);
                }
            }
        });
        loadImage(url, imageView);
        parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    /**
     * Only the failure callback records anything, by tagging the view. A successful load leaves
     * the tag null, so taps on that page never trigger a reload.
     */
    private void loadImage(final String url, final PhotoView imageView) {
        ImageLoader.load(context, url, imageView,
                R.drawable.meeting_file_downloading, R.drawable.meeting_file_fail,
                new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        imageView.setTag("onLoadingFailed");
                    }
                });
    }

    public interface PhotoClickListener {
        void onClick();
    }
}
