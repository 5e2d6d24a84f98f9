/*
 * Binds offline attendees into rows with name, avatar and an invite control. The invite control
 * shows either an inviting indicator or an invite button. A click on the button passes the row's
 * model, stored as the view's tag, to the registered OnInviteClickListener. Partial rebinds with
 * the "PAYLOAD_STATE" payload refresh only the invite state and leave name and avatar alone.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kdweibo.android.image.ImageLoader;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

class OfflineAttendeeAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {
    private static final String TAG = "OfflineAttendeeAdapter";

    private OnInviteClickListener itemListener;

    public OfflineAttendeeAdapter(Context context, List<MeetingUserStatusModel> list) {
        super(context, R.layout.meeting_item_offline, list);
    }

    /**
     * Shared by all rows. The model comes from the tag that convert sets on the same view.
     * setItemListener must be called before any click, because itemListener is used without a
     * check.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingUserStatusModel model = (MeetingUserStatusModel) v.getTag();
            itemListener.onInviteClick(model);
        }
    };

    private void updateInviteState(ViewHolder holder, MeetingUserStatusModel model) {
        // A row counts as inviting if the model reports an invite still within the manager's time
        // delay, or if it was marked locally. Exactly one of the two views is visible.
        boolean isInviting = model.isInviting(MeetingManager.getInstance().getTimeDelay()) || model.isLocalInviting();
        LogSdk.d(TAG, "updateInvite: " + isInviting);
        holder.setVisible(R.id.meeting_item_offline_inviting, isInviting)
                .setVisible(R.id.meeting_item_offline_invite, !isInviting);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel model, int position) {
        holder.setText(R.id.meeting_item_offline_name, model.getPersonName())
                .setTag(R.id.meeting_item_offline_invite, model)
                .setOnClickListener(R.id.meeting_item_offline_invite, onClickListener);
        updateInviteState(holder, model);

        // Requests an avatar sized 180 from the loader's URL helper.
        ImageLoader.load(getContext(), ImageLoader.getSizedUrl(model.getPersonAvatar(), 180),
                (ImageView) holder.getView(R.id.meeting_item_offline_avatar));
    }

    @Override
    protected void convertPayloads(ViewHolder holder, MeetingUserStatusModel model, int position, List<Object> payloads) {
        // Only the "PAYLOAD_STATE" payload is acted on, and other payloads are skipped. Each
        // payload is cast to CharSequence, so only string payloads may be sent to this adapter.
        for (Object item : payloads) {
            if (TextUtils.equals("PAYLOAD_STATE", (CharSequence) item)) {
                updateInviteState(holder, model);
            }
        }
    }

    public void setItemListener(OnInviteClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnInviteClickListener {
        void onInviteClick(MeetingUserStatusModel model);
    }
}
