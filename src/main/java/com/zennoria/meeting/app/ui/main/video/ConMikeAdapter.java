/*
 * Binds the connected-mic member tiles on top of the shared payload-aware adapter base, and sizes
 * each tile as a square whose side is the current item height. The owning header calls
 * updateItemHeight when the column count changes and then calls notifyPayloadSpanChanged, which
 * sends a span payload to every row. convertPayload reacts to that payload through updateSize,
 * which resizes the tile and its avatar and reloads the avatar only when the member shows no
 * video. The view-id getters tell the base class which child views to drive.
 */
package com.zennoria.meeting.app.ui.main.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kdweibo.android.image.ImageLoader;
import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.adapter.AbsConMikePayloadsAdapter;

import java.util.List;

class ConMikeAdapter extends AbsConMikePayloadsAdapter {
    private static final String TAG = "ConMikeAdapter";
    /**
     * Starts at the full screen width, the size for a single column, until updateItemHeight
     * replaces it.
     */
    private int itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels;
    private int itemSpacing;

    ConMikeAdapter(Context context, List<MeetingUserStatusModel> dataList) {
        super(context, R.layout.meeting_item_linked, dataList);
        // Resolved once to pixels and passed to every loadRoundImage call alongside the item
        // height.
        itemSpacing = (int) context.getResources().getDimension(R.dimen.meeting_dp_2);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel t, int position) {
        super.convert(holder, t, position);
        updateSize(holder, t);
        holder.setText(R.id.meeting_item_linked_name, t.getPersonName());
    }

    @Override
    protected void convertPayload(ViewHolder holder, MeetingUserStatusModel t,
                                  int position, Bundle payload) {
        super.convertPayload(holder, t, position, payload);
        // Only payloads carrying the span key resize the row; the base class handles all other
        // payload content.
        if (payload.containsKey("PAYLOAD_SPAN")) {
            updateSize(holder, t);
        }
    }

    private void updateSize(ViewHolder holder, MeetingUserStatusModel t) {
        LogSdk.d(TAG, "1111updateSize: " + t.getPersonName());
        View itemView = holder.getConvertView();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The layout params are written back only when the height differs, so rebinding at the
        // same size does not request a new layout.
        if (layoutParams != null && layoutParams.height != itemHeight) {
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        }
        ImageView imageView = holder.getView(R.id.meeting_item_linked_iv_avatar);
        ViewGroup.LayoutParams avatarParams = imageView.getLayoutParams();
        if (avatarParams == null) {
            return;
        }
        // The avatar width serves as the change check: once it matches itemHeight, neither its
        // size nor its image is touched again.
        if (avatarParams.width != itemHeight) {
            avatarParams.width = itemHeight;
            avatarParams.height = itemHeight;
            imageView.setLayoutParams(avatarParams);

            // Members flagged as having video skip the avatar reload at the new size.
            if (!t.isHadVideo()) {
                ImageLoader.loadRoundImage(getContext(),
                        t.getPersonAvatar(),
                        imageView,
                        R.drawable.meeting_rect_avatar,
                        itemSpacing,
                        itemHeight,
                        itemHeight);
            }
        }
    }

    @Override
    protected void loadAvatar(ImageView imageView, String avatarUrl) {
        ImageLoader.loadRoundImage(getContext(),
                avatarUrl,
                imageView,
                R.drawable.meeting_rect_avatar,
                itemSpacing,
                itemHeight,
                itemHeight);
    }

    @Override
    protected int getVideoViewId() {
        return R.id.meeting_item_linked_vvc;
    }

    @Override
    protected int getAvatarViewId() {
        return R.id.meeting_item_linked_iv_avatar;
    }

    @Override
    protected int getDebugViewId() {
        return R.id.meeting_item_linked_debug;
    }

    @Override
    protected int getMikeVolumeViewId() {
        return R.id.meeting_item_linked_mike_volume;
    }

    @Override
    protected int getMikeStatusViewId() {
        return R.id.meeting_item_linked_mike_status;
    }

    @Override
    protected int getExtraViewId() {
        return R.id.meeting_item_linked_calling;
    }

    void notifyPayloadSpanChanged() {
        // Covers every data row with the span key that convertPayload checks for.
        notifyItemRangeChanged(0, getDataList().size(), createPayload("PAYLOAD_SPAN"));
    }

    /**
     * Only stores the value; rows pick it up on their next full bind or span payload, so callers
     * follow it with notifyPayloadSpanChanged.
     */
    public void updateItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
}
