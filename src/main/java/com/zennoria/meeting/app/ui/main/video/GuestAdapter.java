/*
 * Binds one guest cell in the main guest grid: a rounded avatar, the name, a calling indicator and
 * a loading animation. The animation runs only while the member is being invited locally, and
 * otherwise it is stopped and hidden.
 */
package com.zennoria.meeting.app.ui.main.video;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.kdweibo.android.image.ImageLoader;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

class GuestAdapter extends CommonAdapter<MeetingUserStatusModel> {

    GuestAdapter(Context context, List<MeetingUserStatusModel> dataList) {
        super(context, R.layout.meeting_item_main_guest, dataList);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel t, int position) {
        // ConMikeAdapter passes its item height twice in the last two arguments, while this call
        // passes zeros there.
        ImageLoader.loadRoundImage(
                getContext(),
                t.getPersonAvatar(),
                holder.<ImageView>getView(R.id.meeting_item_main_guest_avatar),
                R.drawable.meeting_rect_avatar,
                getDimensionPixelSize(R.dimen.meeting_dp_4),
                0, 0
        );
        ImageView loadImg = holder.getView(R.id.meeting_item_main_guest_loading);
        // The drawable is null-checked because the image view may have none. Start and stop are
        // guarded by isRunning, so a recycled cell keeps its one running animation instead of
        // restarting it on each bind.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadImg.getDrawable();
        int vis;
        if (t.isLocalInviting()) {
            vis = View.VISIBLE;
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            vis = View.GONE;
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        loadImg.setVisibility(vis);
        holder.setText(R.id.meeting_item_main_guest_name, t.getPersonName());
        holder.setVisible(R.id.meeting_item_main_guest_calling, t.isCalling());

    }

}
