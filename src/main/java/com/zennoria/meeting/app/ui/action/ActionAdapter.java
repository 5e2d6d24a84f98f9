/*
 * Binds each ActionItem to a row of the action layout by setting its text and text color.
 */
package com.zennoria.meeting.app.ui.action;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;

import java.util.List;

public class ActionAdapter extends CommonAdapter<ActionItem> {
    public ActionAdapter(Context context, List<ActionItem> actions) {
        super(context, R.layout.meeting_item_action, actions);
    }

    @Override
    protected void convert(ViewHolder holder, ActionItem item, int position) {
        // Only the color and text resources are applied; the icon and index of the item are not
        // shown here.
        holder.setTextColorRes(R.id.meeting_item_action_text, item.getColorRes())
                .setTextRes(R.id.meeting_item_action_text, item.getTextRes());
    }
}
