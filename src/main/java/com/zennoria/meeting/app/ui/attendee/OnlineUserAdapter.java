/*
 * Binds the meeting's online-user rows and routes taps back to a listener. convert draws the whole
 * row. A notifyItemChanged carrying the "PAYLOAD_LINK" payload, sent by refreshItem or
 * notifyUserLinkChanged, reaches convertPayloads instead and redraws only the microphone, camera,
 * share and hand-raise views through updateStatusViews. Host status is read from MeetingManager on
 * every bind, and share status comes from the MeetingShareManager passed to the constructor. Each
 * clickable view carries its own ViewHolder as a tag, and the three click listeners use it to find
 * the row's current position and model.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.image.ImageLoader;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.helper.MeetingShareManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

class OnlineUserAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {

    /**
     * Callbacks for a row tap and for the host's agree and disagree buttons; each receives the
     * position at click time and the model at that position in the data list.
     */
    public interface UserActionListener {
        void onItemClick(int position, MeetingUserStatusModel model);


        void onDisagree(int position, MeetingUserStatusModel model);

        void onAgree(int position, MeetingUserStatusModel model);
    }

    /**
     * Set through setActionListener; the click listeners call it directly, so it has to be set
     * before rows can be tapped.
     */
    private UserActionListener actionListener;

    /**
     * Decides, per user id, whether a row shows the file-sharing or the screen-sharing label.
     */
    private MeetingShareManager shareStatus;

    public OnlineUserAdapter(Context context, List<MeetingUserStatusModel> values, MeetingShareManager shareStatus) {
        super(context, R.layout.meeting_item_online, values);
        this.shareStatus = shareStatus;
    }

    /**
     * convert stores the holder as the view's tag. The click therefore reads the holder's current
     * adapter position, not the position it had when bound, so a moved or recycled row reports its
     * present index. A tap on a row that is being removed is ignored.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int pos = viewHolder.getAdapterPosition();
            // A row being removed has no position any more.
            if (pos == RecyclerView.NO_POSITION) return;
            actionListener.onItemClick(pos, getDataList().get(pos));
        }
    };


    /**
     * Handles the host's disagree button, looked up the same way as the row tap.
     */
    private View.OnClickListener disagreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int pos = viewHolder.getAdapterPosition();
            // A row being removed has no position any more.
            if (pos == RecyclerView.NO_POSITION) return;
            actionListener.onDisagree(pos, getDataList().get(pos));
        }
    };

    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int pos = viewHolder.getAdapterPosition();
            // A row being removed has no position any more.
            if (pos == RecyclerView.NO_POSITION) return;
            actionListener.onAgree(pos, getDataList().get(pos));
        }
    };


    /**
     * Full bind. Status views are drawn first. The agree and disagree buttons get listeners only
     * when the local user is host. For everyone else the more icon is shown and the hand-raise
     * icon hidden here, because updateStatusViews leaves those two views alone for non-hosts.
     */
    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int position) {

        updateStatusViews(holder, item);
        holder.setTag(R.id.meeting_item_online_root, holder)
                .setOnClickListener(R.id.meeting_item_online_root, rootClickListener);
        if (MeetingManager.getInstance().isHost()) {
            holder.setTag(R.id.meeting_item_online_agree, holder)
                    .setOnClickListener(R.id.meeting_item_online_agree, agreeClickListener);
            holder.setTag(R.id.meeting_item_online_disagree, holder)
                    .setOnClickListener(R.id.meeting_item_online_disagree, disagreeClickListener);
        } else {
            holder.setVisible(R.id.meeting_item_online_more, true);
            holder.setVisible(R.id.meeting_item_online_hand_up, false);
        }
        holder.setText(R.id.meeting_item_online_name, item.getPersonName());

        // The host badge marks the row's own user as host, whether or not the local user is host.
        holder.setVisible(R.id.meeting_item_online_iv_host, MeetingManager.getInstance().isHost(item.getUserId()));

        ImageLoader.load(getContext(), ImageLoader.getSizedUrl(item.getPersonAvatar(), 180),
                (ImageView) holder.getView(R.id.meeting_item_online_avatar));
    }

    /**
     * Partial bind: each "PAYLOAD_LINK" entry in the payload list reruns updateStatusViews,
     * leaving the name, avatar and listeners from the last full bind in place; other strings are
     * ignored.
     */
    @Override
    protected void convertPayloads(ViewHolder holder, MeetingUserStatusModel item, int position, List<Object> payloads) {
        for (Object payload : payloads) {
            if (TextUtils.equals("PAYLOAD_LINK", (CharSequence) payload)) {
                updateStatusViews(holder, item);
            }
        }

    }

    /**
     * Used by both full and partial binds. For a user on the microphone, the mike icon shows on or
     * off and the camera icon shows only outside audio meetings; otherwise both are hidden. File
     * sharing wins over screen sharing when a user is marked as both.
     */
    private void updateStatusViews(ViewHolder holder, MeetingUserStatusModel item) {
        if (item.isConMike()) {
            if (MeetingManager.getInstance().isAudioMeeting()) {
                holder.setVisible(R.id.meeting_item_online_camera, false);
            } else {
                holder.setVisible(R.id.meeting_item_online_camera, true)
                        .setImageResource(R.id.meeting_item_online_camera, item.isHadVideo() ? R.drawable.meeting_list_camera_on :
                                R.drawable.meeting_list_camera_off);
            }
            holder.setVisible(R.id.meeting_item_online_mike, true)
                    .setImageResource(R.id.meeting_item_online_mike, item.isHadAudio() ? R.drawable.meeting_list_microphone_on :
                            R.drawable.meeting_list_microphone_off);
            holder.setVisible(R.id.meeting_item_online_apply, false);
        } else {
            holder.setVisible(R.id.meeting_item_online_camera, false);
            holder.setVisible(R.id.meeting_item_online_mike, false);
            holder.setVisible(R.id.meeting_item_online_apply, false);
        }
        //处理共享状态
        if (shareStatus.isFileSharerUser(item.getUserId())) {
            holder.setTextRes(R.id.meeting_item_online_share_status, R.string.meeting_share_file_ing)
                    .setVisible(R.id.meeting_item_online_share_status, true);
        } else if (shareStatus.isScreenSharerUser(item.getUserId())) {
            holder.setTextRes(R.id.meeting_item_online_share_status, R.string.meeting_share_screen_ing)
                    .setVisible(R.id.meeting_item_online_share_status, true);
        } else {
            holder.setVisible(R.id.meeting_item_online_share_status, false);
        }

        // The apply button is hidden above and re-shown only here, for a host viewing a user who
        // asked for the microphone; this block must stay after the con-mike block or its result
        // would be overwritten.
        if (MeetingManager.getInstance().isHost()) {
            if (item.isApplyMike()) {
                holder.setVisible(R.id.meeting_item_online_more, false)
                        .setVisible(R.id.meeting_item_online_hand_up, true)
                        .setVisible(R.id.meeting_item_online_apply, true);
            } else {
                holder.setVisible(R.id.meeting_item_online_more, true)
                        .setVisible(R.id.meeting_item_online_hand_up, false)
                        .setVisible(R.id.meeting_item_online_apply, false);
            }

        }
    }

    public void setActionListener(UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Finds the row whose model equals item, puts the new instance in its place and redraws only
     * its status views; an item not in the list is ignored.
     */
    void refreshItem(MeetingUserStatusModel item) {
        final int index = getDataList().indexOf(item);
        if (index >= 0) {
            getDataList().set(index, item);
            notifyItemChanged(index, "PAYLOAD_LINK");
        }
    }

    /**
     * Redraws the status views of the first row with a matching user id only; a null id matches a
     * row whose user id is also null.
     */
    void notifyUserLinkChanged(String userId) {
        for (int i = 0; i < getDataList().size(); i++) {
            if (TextUtils.equals(userId, getDataList().get(i).getUserId())) {
                notifyItemChanged(i, "PAYLOAD_LINK");
                break;
            }
        }
    }
}
