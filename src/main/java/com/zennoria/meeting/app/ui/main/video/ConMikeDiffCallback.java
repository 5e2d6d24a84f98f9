/*
 * Compares two snapshots of connected-mic members for DiffUtil, treating adapter position 0 as a
 * header that exists in both lists, so every member position is shifted by headerOffset. Both
 * lists are copied on construction, so later changes to the caller's lists do not affect the diff.
 */
package com.zennoria.meeting.app.ui.main.video;

import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.ArrayList;
import java.util.List;

class ConMikeDiffCallback extends DiffUtil.Callback {
    // Position 0 is taken by the header
    private final int headerOffset = 1;
    private List<MeetingUserStatusModel> newList;
    private List<MeetingUserStatusModel> oldList;

    ConMikeDiffCallback(List<MeetingUserStatusModel> oldList, List<MeetingUserStatusModel> newList) {
        this.oldList = new ArrayList<>(oldList);
        this.newList = new ArrayList<>(newList);
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        // The header never counts as changed, and member rows compare by guest status.
        if (oldPos != 0 && newPos != 0) {
            return oldList.get(oldPos - headerOffset).equalGuestStatus(newList.get(newPos - headerOffset));
        }
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        if (oldPos == 0) {
            return newPos == 0;
        } else if (newPos == 0) {
            return false;
        }

        return oldList.get(oldPos - headerOffset).equals(newList.get(newPos - headerOffset));
    }

    @Override
    public int getNewListSize() {
        // For example, three members give a size of four: the header plus three rows.
        return newList.size() + headerOffset;
    }

    @Override
    public int getOldListSize() {
        return oldList.size() + headerOffset;
    }
}
