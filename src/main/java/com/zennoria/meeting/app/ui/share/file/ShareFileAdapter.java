/*
 * Shows file previews, where each string item is used as an image URL, with a one-based index and
 * a theme-colored background on the one selected row. Both taps and selectPosition go through
 * selectItem. It updates selectedPosition, sends partial-refresh payloads so that only the
 * backgrounds of the old and new rows are rebound, and reports the change to the listener. When an
 * image fails to load, the preview view is tagged. A later reload payload for that row loads the
 * image again only if that tag is present, so images that already loaded are not fetched again.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.attosoft.imagechoose.compat.listener.SimpleImageLoadingListener;
import com.flyco.roundview.RoundRelativeLayout;
import com.kdweibo.android.image.ImageLoader;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;

import java.util.List;

/**
 * 支持局部刷新的适配器
 */
class ShareFileAdapter extends CommonPayloadsAdapter<String> {

    private static final String TAG = "ShareFileAdapter";

    /**
     * Index of the highlighted row. The constructor overwrites the default of 0, and every
     * background bind compares the row position with it.
     */
    private int selectedPosition = 0;

    private OnFileSelectListener selectListener;

    ShareFileAdapter(Context context, List<String> data, int selectedPosition) {
        super(context, R.layout.meeting_item_file, data);
        this.selectedPosition = selectedPosition;
        setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(view, holder, position);
                selectItem(position, true);
            }
        });
    }

    /**
     * The selected payload goes to both rows only when the position changes. For example, moving
     * from 2 to 5 rebinds rows 2 and 5 and reports (2, 5, isClick), while choosing 5 again sends
     * only the reload payload. setSelectListener must be called before the first change, because
     * the listener is invoked without a null check.
     */
    private void selectItem(int position, boolean isClick) {
        int lastPosition = selectedPosition;
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyItemChanged(lastPosition, "PAYLOAD_SELECTED");
            notifyItemChanged(selectedPosition, "PAYLOAD_SELECTED");
            selectListener.onSelected(lastPosition, position, isClick);
        }
        // Sent for every selection, whether or not it changed, so a row whose image failed earlier
        // gets another try when it is chosen.
        notifyItemChanged(position, "PAYLOAD_RELOAD");
    }

    /**
     * The preview shows the downloading drawable while it loads and the failure drawable on error.
     */
    private void loadImage(final ViewHolder holder, String url) {
        Log.d(TAG, "loadImage: " + url);
        ImageLoader.load(getContext(), url
                , (ImageView) holder.getView(R.id.meeting_item_file_iv_preview)
                , R.drawable.meeting_file_downloading
                , R.drawable.meeting_file_fail
                , new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        super.onLoadingFailed(imageUri, view);
                        // Mark the preview so a later reload payload can retry it
                        holder.setTag(R.id.meeting_item_file_iv_preview
                                , "onLoadingFailed");
                    }
                });
    }

    private void bindSelectionBackground(ViewHolder holder, String item, int position) {
        RoundRelativeLayout container = holder.getView
                (R.id.meeting_item_file_container);
        // Only the selected row gets the theme color, and every other row is set to transparent,
        // which also clears a color left on a recycled holder.
        container.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext()
                , (selectedPosition == position) ? R.color.meeting_theme : android.R.color.transparent));
    }

    /**
     * Full bind, used when a row is refreshed with no payload.
     */
    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        bindSelectionBackground(holder, item, position);
        loadImage(holder, item);
        // Position 0 is shown as 1.
        holder.setText(R.id.meeting_item_file_tv_index, String.valueOf(position + 1));
    }

    @Override
    protected void convertPayloads(ViewHolder holder, String item, int position, List<Object> payloads) {
        // Each payload is compared as a string. The selected payload rebinds only the background,
        // the reload payload may load the image again, and any other string does nothing.
        for (Object payload : payloads) {
            if (TextUtils.equals("PAYLOAD_SELECTED", (String) payload)) {
                bindSelectionBackground(holder, item, position);
            } else if (TextUtils.equals("PAYLOAD_RELOAD", (String) payload)) {
                // Only the loading-failed callback sets this tag, so rows that loaded or are still
                // loading are left alone.
                String tag = (String) holder.getView(R.id.meeting_item_file_iv_preview)
                        .getTag();
                if (TextUtils.equals("onLoadingFailed", tag)) {
                    loadImage(holder, item);
                }
            }
        }
    }

    public void setSelectListener(OnFileSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Programmatic selection; the listener receives isClick false so it can tell this apart from a
     * tap.
     */
    public void selectPosition(int position) {
        selectItem(position, false);
    }

    /**
     * 选择文件监听器
     */
    public interface OnFileSelectListener {
        void onSelected(int last, int position, boolean isClick);
    }
}
