/*
 * A row's view type is worked out from its model's class on every call. The three placeholder
 * types are numbered lowest, so a single test, type <= TYPE_MORE, picks the full-width span, the
 * stub layout and text-only binding. attachLayoutManager must be given the grid's manager, or
 * placeholders take one cell like members. A full bind sets name and avatar, then mic and hand
 * state, host badge and volume; the payload path reruns only the part each Bundle names.
 * updateVolumes only swaps the map, which is read at bind time, so rows show the new levels only
 * after they are notified.
 */
package com.zennoria.meeting.app.ui.main.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.image.ImageLoader;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.main.audio.data.AudioAdapterModel;
import com.zennoria.meeting.app.ui.main.audio.data.AudioDataItem;
import com.zennoria.meeting.app.ui.main.audio.data.AudioStubModel;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.HandUpAudioItem;
import com.zennoria.meeting.app.ui.widget.RectProgressView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio member grid: placeholder rows (nobody on mic, divider, more members) take the full width,
 * members one cell each. Rows are partly rebound with the Bundle payloads PAYLOAD_VOLUME and
 * PAYLOAD_HOST; any other payload rebinds the member.
 */
class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {
    /**
     * Order matters: values 0 to 2 are the placeholders and are tested with <= TYPE_MORE, so a new
     * placeholder type must stay below TYPE_CON_MIKE.
     */
    private static final int TYPE_NO_CON_MIKE = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_CON_MIKE = 3;
    private static final int TYPE_HAND_UP = 4;
    private static final int TYPE_GUEST = 5;

    private final Context context;
    private final List<AudioAdapterModel> dataList;
    private final AudioAdapterListener listener;
    /**
     * The map is keyed by display uid. It starts empty, so no meter shows until a map arrives.
     */
    private Map<String, Integer> volumes = new HashMap<>();

    AudioAdapter(Context context, List<AudioAdapterModel> dataList, AudioAdapterListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    void attachLayoutManager(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 spans, a divider takes 4 cells and each member takes 1.
                return getItemViewType(position) <= TYPE_MORE ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    void updateVolumes(Map<String, Integer> volumes) {
        this.volumes = volumes;
    }

    List<AudioAdapterModel> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        AudioAdapterModel model = dataList.get(position);
        if (model instanceof AudioStubModel) {
            AudioStubModel stub = (AudioStubModel) model;
            // A stub is checked as no-mic first, then as divider; any other stub becomes the more
            // row.
            return stub.isNoConMike() ? TYPE_NO_CON_MIKE : stub.isDivider() ? TYPE_DIVIDER : TYPE_MORE;
        }
        if (model instanceof ConMikeAudioItem) return TYPE_CON_MIKE;
        if (model instanceof HandUpAudioItem) return TYPE_HAND_UP;
        // Any other model, GuestAudioItem included, falls here. bindState then shows neither the
        // hand nor the mic.
        return TYPE_GUEST;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType <= TYPE_MORE ? R.layout.meeting_item_audio_stub : R.layout.meeting_item_audio_user;
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows move after binding. NO_POSITION
                // means the row is being removed, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                int type = getItemViewType(position);
                if (type == TYPE_MORE) {
                    listener.onShowAttendees();
                } else if (type == TYPE_HAND_UP) {
                    // Only the more row and hand-up rows react to a tap; mic, guest and other
                    // placeholder taps do nothing.
                    listener.onApply(((AudioDataItem) dataList.get(position)).getMeetingUserStatusModel());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int type = getItemViewType(position);
        if (type <= TYPE_MORE) {
            holder.text.setText(type == TYPE_NO_CON_MIKE ? R.string.meeting_audio_no_con_mike
                    : type == TYPE_DIVIDER ? R.string.meeting_audio_divider : R.string.meeting_audio_more_guest);
            return;
        }
        MeetingUserStatusModel user = ((AudioDataItem) dataList.get(position)).getMeetingUserStatusModel();
        holder.text.setText(user.getPersonName());
        int size = context.getResources().getDimensionPixelSize(R.dimen.meeting_dp_48);
        ImageLoader.loadRoundImage(context, user.getPersonAvatar(), holder.avatar, R.drawable.meeting_rect_avatar,
                context.getResources().getDimensionPixelSize(R.dimen.meeting_dp_4), size, size);
        bindState(holder, user, type);
        bindHost(holder, user);
        bindVolume(holder, user, type);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // Placeholders have no partial state, so they always rebind fully. An empty payload list,
        // from a plain notify, also rebinds fully.
        if (payloads.isEmpty() || getItemViewType(position) <= TYPE_MORE) {
            onBindViewHolder(holder, position);
            return;
        }
        int type = getItemViewType(position);
        MeetingUserStatusModel user = ((AudioDataItem) dataList.get(position)).getMeetingUserStatusModel();
        for (Object payload : payloads) {
            // A payload that is not a Bundle becomes an empty Bundle and so falls through to the
            // state branch.
            Bundle bundle = payload instanceof Bundle ? (Bundle) payload : new Bundle();
            // Each Bundle runs one branch only: a Bundle holding both the volume and host keys
            // rebinds the volume alone.
            if (bundle.containsKey("PAYLOAD_VOLUME")) {
                bindVolume(holder, user, type);
            } else if (bundle.containsKey("PAYLOAD_HOST")) {
                bindHost(holder, user);
            } else {
                bindState(holder, user, type);
            }
        }
    }

    private void bindState(Holder holder, MeetingUserStatusModel user, int type) {
        holder.hand.setVisibility(type == TYPE_HAND_UP ? View.VISIBLE : View.GONE);
        holder.mike.setVisibility(type == TYPE_CON_MIKE ? View.VISIBLE : View.GONE);
        // The icon follows isHadAudio whatever the type, but it is visible only on mic rows.
        holder.mike.setImageResource(user.isHadAudio() ? R.drawable.meeting_item_mike_on : R.drawable.meeting_item_mike_off);
    }

    private void bindHost(Holder holder, MeetingUserStatusModel user) {
        holder.host.setVisibility(MeetingManager.getInstance().isHost(user.getUserId()) ? View.VISIBLE : View.GONE);
    }

    private void bindVolume(Holder holder, MeetingUserStatusModel user, int type) {
        // Volumes are looked up by the display uid from MeetingManager, not by the raw uid.
        Integer volume = volumes.get(MeetingManager.getInstance().getDisplayUid(user.getUid()));
        // The meter shows only for a mic member with audio and a level above 0. A level of 0 or a
        // missing entry hides it.
        if (type == TYPE_CON_MIKE && user.isHadAudio() && volume != null && volume > 0) {
            holder.volume.setVisibility(View.VISIBLE);
            holder.volume.setProgressSmooth(volume, true);
        } else {
            holder.volume.hide();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        ImageView avatar;
        ImageView mike;
        ImageView hand;
        TextView host;
        RectProgressView volume;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.meeting_item_audio_text);
            avatar = itemView.findViewById(R.id.meeting_item_audio_avatar);
            mike = itemView.findViewById(R.id.meeting_item_audio_mike);
            hand = itemView.findViewById(R.id.meeting_item_audio_hand);
            host = itemView.findViewById(R.id.meeting_item_audio_host);
            volume = itemView.findViewById(R.id.meeting_item_audio_volume);
        }
    }

    interface AudioAdapterListener {
        void onApply(MeetingUserStatusModel user);

        void onShowAttendees();
    }
}
