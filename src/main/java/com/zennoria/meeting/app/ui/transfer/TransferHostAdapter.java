/*
 * Lists meeting members for choosing a new host, each with a name, an avatar and a check icon, and
 * allows at most one checked row. Taps set, clear or move the check in selectedPosition. Affected
 * rows are refreshed with an empty payload, so convertPayloads rebinds only the icon. The listener
 * hears only the change between none checked and one checked, not a move between rows.
 * getSelectedPosition exposes the current choice.
 */
package com.zennoria.meeting.app.ui.transfer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.image.ImageLoader;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

public class TransferHostAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {

    /**
     * -1 means no member is checked.
     */
    private int selectedPosition = -1;

    private OnHostCheckListener checkListener;

    public TransferHostAdapter(Context context, List<MeetingUserStatusModel> data) {
        super(context, R.layout.meeting_item_transfer_host, data);
        setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // There are three cases. With nothing checked, tapping row 3 checks it and reports
                // true. Tapping row 3 again clears it and reports false. Tapping row 5 while row 3
                // is checked moves the check without a report, since a row is still checked.
                if (selectedPosition == -1) {
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition, "");
                    checkListener.onCheckChanged(true);
                } else if (selectedPosition == position) {
                    selectedPosition = -1;
                    notifyItemChanged(position, "");
                    checkListener.onCheckChanged(false);
                } else {
                    int oldPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(oldPosition, "");
                    notifyItemChanged(selectedPosition, "");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int position) {
        bindCheckState(holder, position);
        holder.setText(R.id.meeting_item_transfer_host_name, item.getPersonName());
        String headUrl = ImageLoader.getSizedUrl(item.getPersonAvatar(), 180);
        ImageLoader.load(getContext(), headUrl
                , (ImageView) holder.getView(R.id.meeting_item_transfer_host_avatar));
    }

    @Override
    protected void convertPayloads(ViewHolder holder, MeetingUserStatusModel item, int position, List<Object> payloads) {
        // Any payload, including the empty one sent on taps, rebinds only the check icon and
        // leaves the name and avatar as they are.
        bindCheckState(holder, position);
    }

    private void bindCheckState(ViewHolder holder, int position) {
        holder.setImageResource(R.id.meeting_item_transfer_host_check
                , (selectedPosition == position)
                        ? R.drawable.meeting_vector_transfer_selected
                        : R.drawable.meeting_vector_transfer_select);
    }

    /**
     * Must be set before the first tap that checks or clears a row, because the click handler
     * calls it without a null check.
     */
    void setCheckListener(OnHostCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    interface OnHostCheckListener {
        void onCheckChanged(boolean isChecked);
    }
}
