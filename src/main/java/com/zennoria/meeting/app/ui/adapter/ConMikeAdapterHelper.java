/*
 * The helper and the adapter share one list object that the caller passes in, so the adapter's
 * item count follows whatever calculateDiff writes into it. The diff is computed on copies of the
 * old and new contents. The shared list is refilled before the result is returned, so the caller
 * should dispatch the result to the adapter right away, with no other change to the list in
 * between. Each map update first stores the map in the adapter, then marks every current row
 * changed with a payload.
 */
package com.zennoria.meeting.app.ui.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.sdk.basis.MemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the list an on-mic adapter shows: computes the diff to a new member list and refills the
 * shared list in place (the caller dispatches the result), and pushes volumes and stats to the
 * tiles as payloads.
 */
public class ConMikeAdapterHelper {
    private final AbsConMikePayloadsAdapter adapter;
    private final List<MeetingUserStatusModel> list;

    public ConMikeAdapterHelper(AbsConMikePayloadsAdapter adapter, List<MeetingUserStatusModel> list) {
        this.adapter = adapter;
        this.list = list;
    }

    public DiffUtil.DiffResult calculateDiff(@Nullable List<MeetingUserStatusModel> newList) {
        final List<MeetingUserStatusModel> oldItems = new ArrayList<>(list);
        // Copies give the callback fixed contents while it runs. A null new list counts as empty,
        // so the diff then removes every row.
        final List<MeetingUserStatusModel> newItems = newList == null
                ? new ArrayList<MeetingUserStatusModel>() : new ArrayList<>(newList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                // A row keeps its identity through the model's equals; equalConMikeStatus is asked
                // only about pairs that pass this test.
                return oldItems.get(oldPos).equals(newItems.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return oldItems.get(oldPos).equalConMikeStatus(newItems.get(newPos));
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldPos, int newPos) {
                // DiffUtil asks for a payload only for pairs that are the same item but have
                // changed content. The payload travels with the change notification when the
                // result is dispatched.
                return oldItems.get(oldPos).getConMikePayload(newItems.get(newPos));
            }
        });
        // The list is refilled in place rather than replaced, because the adapter holds this same
        // object. The result is returned without being applied.
        list.clear();
        list.addAll(newItems);
        return result;
    }

    public void updateVolumeMap(Map<String, Integer> volumes) {
        adapter.updateVolumeMap(volumes);
        // Rows 0 to size-1 are notified, so an empty list notifies nothing. The payload tells the
        // adapter which part changed.
        adapter.notifyItemRangeChanged(0, list.size(), AbsConMikePayloadsAdapter.createPayload("PAYLOAD_VOLUME"));
    }

    public void updateMemberInfoMap(Map<String, MemberInfo> infoMap) {
        adapter.updateMemberInfoMap(infoMap);
        adapter.notifyItemRangeChanged(0, list.size(), AbsConMikePayloadsAdapter.createPayload("PAYLOAD_DEBUG"));
    }

    public int size() {
        return list.size();
    }
}
