/*
 * Shows the connected-mic members as a grid inside a FrameLayout that the guest list uses as its
 * header. updateAssistHeight must run first to set singleColumnMode and the two heights. After
 * that, each new member list from the view model is diffed, the column count and header height are
 * recomputed, and the adapter receives the diff and, when the column count changed, a resize
 * payload. Volume, member info and debug updates go straight to the helper or the adapter.
 */
package com.zennoria.meeting.app.ui.main.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.ConMikeAdapterHelper;
import com.zennoria.meeting.app.ui.adapter.MyGridDividerItemDecoration;
import com.zennoria.meeting.sdk.basis.MemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConMikeHeader extends FrameLayout {
    private static final String TAG = ConMikeHeader.class.getSimpleName();
    /**
     * Wraps conMikeAdapter and is given the same list instance, so both work on one backing list.
     */
    private ConMikeAdapterHelper adapter;
    /**
     * Header heights set by updateAssistHeight: smallHeight is used for up to nine members and
     * longHeight for more than nine.
     */
    private int smallHeight;
    private int longHeight;
    private GridLayoutManager layoutManager;
    private ConMikeAdapter conMikeAdapter;
    private float spaceSize;
    private FrameLayout rootLayout;
    /**
     * Set to true by updateAssistHeight; while it is true the grid never goes beyond three
     * columns.
     */
    private boolean singleColumnMode;

    public ConMikeHeader(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ConMikeHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConMikeHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.meeting_main_header, this);
        rootLayout = findViewById(R.id.meeting_ly_main_header_root);
        spaceSize = getResources().getDimension(R.dimen.meeting_main_space);
        LogSdk.d(TAG, "init: " + spaceSize);
        RecyclerView decVideoRv = findViewById(R.id.meeting_app_main_header_rv);
        List<MeetingUserStatusModel> list = new ArrayList<>();
        conMikeAdapter = new ConMikeAdapter(context, list);
        adapter = new ConMikeAdapterHelper(conMikeAdapter, list);
        // Starts with one column, and updateSpanCountAndLayout changes it as members join or
        // leave.
        layoutManager = new GridLayoutManager(context, 1);
        MyGridDividerItemDecoration itemDecoration = new MyGridDividerItemDecoration(
                (int) spaceSize,
                0,
                (int) spaceSize,
                0,
                1);
        itemDecoration.attachLayoutManager(layoutManager);
        decVideoRv.addItemDecoration(itemDecoration);
        decVideoRv.setLayoutManager(layoutManager);
        decVideoRv.setAdapter(conMikeAdapter);
        // With no item animator, diff updates and size payloads redraw rows at once instead of
        // animating.
        decVideoRv.setItemAnimator(null);
    }


    /**
     * Returns true only when the column count changed, which is also the only time the adapter
     * gets a new item height. An empty list hides the header and returns false without touching
     * the grid.
     */
    private boolean updateSpanCountAndLayout(int size) {
        LogSdk.d(TAG, "updateSpanCountAndLayout: " + size);
        if (size == 0) {
            rootLayout.setVisibility(GONE);
            return false;
        } else {
            rootLayout.setVisibility(VISIBLE);
        }
        // Ten or more members switch the header to longHeight.
        int layoutHeight = size > 9 ? longHeight : smallHeight;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params.height != layoutHeight) {
            params.height = layoutHeight;
            rootLayout.setLayoutParams(params);
        }
        LogSdk.d(TAG, "updateSpanCountAndLayout: " + params.height);
        int spanCount;
        int itemHeight;
        // Item height is the screen width divided by the column count. For example, on a
        // 1080-pixel-wide screen with six members, both modes pick three columns of 360 pixels.
        // With twelve members, single-column mode stays at three columns, while the other mode
        // uses four columns of 270.
        if (singleColumnMode) {
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels / 2;
                } else {
                    spanCount = 3;
                    itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels / 3;
                }
            } else {
                spanCount = 1;
                itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels;
            }
        } else {
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels / 2;
                } else if (size <= 9) {
                    spanCount = 3;
                    itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels / 3;
                } else {
                    spanCount = 4;
                    itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels / 4;
                }
            } else {
                spanCount = 1;
                itemHeight = ResourceUtils.Screen.getDisplayMetrics().widthPixels;
            }
        }
        int oldSpanCount = layoutManager.getSpanCount();
        // When the count is unchanged the old item height stays, which holds because the height
        // depends only on the count.
        if (oldSpanCount != spanCount) {
            conMikeAdapter.updateItemHeight(itemHeight);
            layoutManager.setSpanCount(spanCount);
            return true;
        }
        return false;
    }


    public void bindViewModel(MeetingViewModel viewModel, LifecycleOwner owner) {
        viewModel.getEvents().getVolumeMap().observe(owner, new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> map) {
                adapter.updateVolumeMap(map);
            }
        });
        viewModel.getEvents().getPersonMap().observe(owner, new Observer<Map<String, MemberInfo>>() {
            @Override
            public void onChanged(Map<String, MemberInfo> map) {
                adapter.updateMemberInfoMap(map);
            }
        });

        viewModel.getEvents().getDebugEnabled().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                conMikeAdapter.setDebugEnabled(aBoolean);
            }
        });
        viewModel.getEvents().getConMikeUsers().observe(owner, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(@Nullable List<MeetingUserStatusModel> list) {
                LogSdk.d(TAG, "onChanged: conMike changed");
                DiffUtil.DiffResult result = adapter.calculateDiff(list);
                // The column count is changed before the diff is dispatched. When it changes,
                // every row also gets the span payload, so rows the diff leaves alone are resized
                // too.
                if (updateSpanCountAndLayout(adapter.size())) {
                    //更新列表差异
                    result.dispatchUpdatesTo(conMikeAdapter);
                    //更新列表中面板的UI以适应新的SpanCount
                    conMikeAdapter.notifyPayloadSpanChanged();
                } else {
                    //更新列表差异
                    result.dispatchUpdatesTo(conMikeAdapter);
                }
            }
        });
    }

    /**
     * Splits the available totalHeight between this header and the first guest row. screenH is the
     * shorter screen side, and maxHeight is four thirds of one screen width plus spacing.
     * guestFirstItemHeight is the top margin plus one fifth of the usable width, which is one cell
     * of the five-column guest grid.
     */
    public void updateAssistHeight(int totalHeight) {
        int screenH = Math.min(ResourceUtils.Screen.getDisplayMetrics().widthPixels, ResourceUtils.Screen.getDisplayMetrics().heightPixels);
        int maxHeight = (int) ((spaceSize + screenH) * 4f / 3f);
        singleColumnMode = true;
        float guestFirstItemHeight = getResources().getDimension(R.dimen.meeting_video_guest_top_margin)
                + (screenH - getResources().getDimension(R.dimen.meeting_horizontal_all_space)) / 5f;
        LogSdk.d(TAG, "assistHeight: guestFirstItemHeight= " + guestFirstItemHeight + " |longHeight = " + maxHeight);
        // Worked example with screenH 1080, spaceSize 12 and guestFirstItemHeight 300, which make
        // maxHeight 1456. A totalHeight of 1300 is below 1380, so smallHeight and longHeight
        // become 1080 and 1456. A totalHeight of 1600 gives smallHeight 1300 and longHeight 1456.
        // A totalHeight of 1800 exceeds 1756, so both become 1500.
        if (totalHeight < (guestFirstItemHeight + screenH)) {
            LogSdk.d(TAG, "assistHeight: <");
            smallHeight = screenH;
            longHeight = maxHeight;
        } else {
            smallHeight = (int) (totalHeight - guestFirstItemHeight);
            if (totalHeight > (guestFirstItemHeight + maxHeight)) {
                LogSdk.d(TAG, "assistHeight: >");
                longHeight = smallHeight;
            } else {
                LogSdk.d(TAG, "assistHeight: < >");
                longHeight = maxHeight;
            }
        }
        LogSdk.d(TAG, "assistHeight: max = " + totalHeight + " |smallHeight = " + smallHeight + " |totalHeight = " + longHeight);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // The small height is applied at once, and updateSpanCountAndLayout switches to longHeight
        // later if more than nine members arrive.
        layoutParams.height = smallHeight;
        rootLayout.setLayoutParams(layoutParams);
    }
}
