/*
 * Binds the tiles of members on the mic and redraws only part of a tile when the change allows it.
 * A full bind runs bindState, bindVolume and bindDebug. A Bundle payload reruns one of them,
 * chosen by which key the Bundle holds. The volume map, the member info map and the debug flag are
 * shared by all tiles and set from outside. Subclasses supply the view ids and the avatar loader.
 */
package com.zennoria.meeting.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.widget.RectProgressView;
import com.zennoria.meeting.app.ui.widget.VideoViewContainer;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.MemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tiles of the members on mic: the video (or the avatar when the camera is off), the mic state
 * and volume, the debug stats and the calling mark. Rows are partly rebound with Bundle payloads:
 * PAYLOAD_VOLUME, PAYLOAD_DEBUG and PAYLOAD_HOST; any other payload rebinds the member state.
 */
public abstract class AbsConMikePayloadsAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {

    private Map<String, Integer> volumeMap = new HashMap<>();
    private Map<String, MemberInfo> memberInfoMap = new HashMap<>();
    private boolean debugEnabled;

    public AbsConMikePayloadsAdapter(Context context, @LayoutRes int layoutId, List<MeetingUserStatusModel> dataList) {
        super(context, layoutId, dataList);
    }

    /**
     * Sets the key to true, but convertPayload only checks that the key is present and never reads
     * the value.
     */
    public static Bundle createPayload(String key) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, true);
        return bundle;
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel t, int position) {
        bindState(holder, t);
        bindVolume(holder, t);
        bindDebug(holder, t);
    }

    @Override
    protected void convertPayloads(ViewHolder holder, MeetingUserStatusModel t, int position, List<Object> payloads) {
        // Non-Bundle payloads are skipped. Each Bundle is handled in turn, so a row given several
        // payloads gets one partial bind per payload.
        for (Object payload : payloads) {
            if (payload instanceof Bundle) {
                convertPayload(holder, t, position, (Bundle) payload);
            }
        }
    }

    protected void convertPayload(ViewHolder holder, MeetingUserStatusModel t, int position, Bundle payload) {
        // The checks run in order, so a Bundle with both PAYLOAD_VOLUME and PAYLOAD_DEBUG redraws
        // only the volume. PAYLOAD_SPAN and PAYLOAD_HOST do nothing here unless a subclass
        // overrides this method. The Bundles from MeetingUserStatusModel's getXxxPayload carry
        // only PAYLOAD_TYPE, so they reach bindState whatever their value.
        if (payload.containsKey("PAYLOAD_VOLUME")) {
            bindVolume(holder, t);
        } else if (payload.containsKey("PAYLOAD_DEBUG")) {
            bindDebug(holder, t);
        } else if (!payload.containsKey("PAYLOAD_SPAN") && !payload.containsKey("PAYLOAD_HOST")) {
            bindState(holder, t);
        }
    }

    /**
     * Video when the member's camera is on, else the avatar. The container's tag holds the uid it
     * renders, so a rebind of the same member keeps its renderer.
     */
    private void bindState(ViewHolder holder, MeetingUserStatusModel t) {
        VideoViewContainer container = holder.getView(getVideoViewId());
        ImageView avatar = holder.getView(getAvatarViewId());
        if (t.isHadVideo()) {
            avatar.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            // Only a new uid closes the old renderer and attaches another. For example, tag a and
            // uid b close the renderer and reattach, while tag b and uid b leave the running video
            // alone.
            if (!TextUtils.equals((String) container.getTag(), t.getUid())) {
                container.close();
                container.setTag(t.getUid());
                // a layout after the meeting ended finds the engine released: no renderer to attach
                DeviceControl device = MeetingControlCenter.getInstance().getDeviceControl();
                if (device != null) {
                    device.attachView(container.getRenderView(true), t.getUid(), 1,
                            MeetingManager.getInstance().isRemoteUid(t.getUid()));
                }
            }
        } else {
            // Clearing the tag means a later camera-on sees a uid different from null and attaches
            // a renderer again.
            container.close();
            container.setTag(null);
            container.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            loadAvatar(avatar, t.getPersonAvatar());
        }
        ImageView mikeStatus = holder.getView(getMikeStatusViewId());
        mikeStatus.setImageResource(t.isHadAudio() ? R.drawable.meeting_item_mike_on : R.drawable.meeting_item_mike_off);
        // A subclass that returns 0 has no calling mark, and then the view is never looked up.
        if (getExtraViewId() != 0) {
            holder.setVisible(getExtraViewId(), t.isCalling());
        }
    }

    private void bindVolume(ViewHolder holder, MeetingUserStatusModel t) {
        RectProgressView volumeView = holder.getView(getMikeVolumeViewId());
        // Volumes are looked up by the display uid from MeetingManager, not by the raw uid.
        Integer volume = volumeMap.get(MeetingManager.getInstance().getDisplayUid(t.getUid()));
        // Example: mic on with volume 40 shows the bar moving to 40; mic off, no entry, or 0 hides
        // it.
        if (t.isHadAudio() && volume != null && volume > 0) {
            volumeView.setVisibility(View.VISIBLE);
            volumeView.setProgressSmooth(volume, true);
        } else {
            volumeView.hide();
        }
    }

    private void bindDebug(ViewHolder holder, MeetingUserStatusModel t) {
        TextView debugView = holder.getView(getDebugViewId());
        MemberInfo info = memberInfoMap.get(MeetingManager.getInstance().getDisplayUid(t.getUid()));
        // Visibility follows the adapter-wide flag. The text comes from the member's MemberInfo,
        // or is blank when none is mapped.
        debugView.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);
        debugView.setText(info == null ? "" : info.getDebugInfo());
    }

    /**
     * Shows or hides the debug stats on every tile.
     */
    public void setDebugEnabled(Boolean enabled) {
        // A null argument counts as false; PAYLOAD_DEBUG is then sent to every row, so only
        // bindDebug reruns.
        debugEnabled = enabled != null && enabled;
        notifyItemRangeChanged(0, getDataList().size(), createPayload("PAYLOAD_DEBUG"));
    }

    void updateVolumeMap(Map<String, Integer> volumes) {
        // Keeps the caller's map itself, with no copy, and null becomes an empty map so lookups
        // still work. It notifies no rows, so tiles show the new volumes only when they are next
        // bound.
        volumeMap = volumes == null ? new HashMap<String, Integer>() : volumes;
    }

    void updateMemberInfoMap(Map<String, MemberInfo> infoMap) {
        // Works like updateVolumeMap: the map is stored as given, null becomes an empty map, and
        // no row is notified.
        memberInfoMap = infoMap == null ? new HashMap<String, MemberInfo>() : infoMap;
    }

    protected abstract void loadAvatar(ImageView imageView, String avatarUrl);

    protected abstract int getVideoViewId();

    protected abstract int getAvatarViewId();

    protected abstract int getDebugViewId();

    protected abstract int getMikeVolumeViewId();

    protected abstract int getMikeStatusViewId();

    /**
     * The calling mark, or 0 when the tile has none.
     */
    protected abstract int getExtraViewId();
}
