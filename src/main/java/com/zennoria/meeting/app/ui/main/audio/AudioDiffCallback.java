/*
 * Tells DiffUtil how the audio meeting list changed between two snapshots. The constructor copies
 * both lists, so clearing or refilling the caller's lists afterwards does not change what the diff
 * sees. Rows are matched by the models' equals. Their contents are compared with a check specific
 * to each of the three user item types, and a changed row's payload comes from the matching
 * type-specific model method.
 */
package com.zennoria.meeting.app.ui.main.audio;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.app.ui.main.audio.data.AudioAdapterModel;
import com.zennoria.meeting.app.ui.main.audio.data.AudioStubModel;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.GuestAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.HandUpAudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 音频会议，ItemCallback&PayloadDiff
 *
 */
public class AudioDiffCallback extends DiffUtil.Callback {
    private List<AudioAdapterModel> oldItems;
    private List<AudioAdapterModel> newItems;

    public AudioDiffCallback(List<AudioAdapterModel> oldItems, List<AudioAdapterModel> newItems) {
        this.oldItems = new ArrayList<>(oldItems);
        this.newItems = new ArrayList<>(newItems);
    }

    /**
     * Stub rows always count as unchanged. A con-mike, guest or hand-up pair is compared by that
     * type's status check on the user model, and any pair of differing types counts as changed.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        AudioAdapterModel oldItem = oldItems.get(oldItemPosition);
        AudioAdapterModel newItem = newItems.get(newItemPosition);
        if (oldItem instanceof AudioStubModel && newItem instanceof AudioStubModel) {
            return true;
        } else if (oldItem instanceof ConMikeAudioItem && newItem instanceof ConMikeAudioItem) {
            return ((ConMikeAudioItem) oldItem).getMeetingUserStatusModel().equalConMikeStatus(
                    ((ConMikeAudioItem) newItem).getMeetingUserStatusModel()
            );
        } else if (oldItem instanceof GuestAudioItem && newItem instanceof GuestAudioItem) {
            return ((GuestAudioItem) oldItem).getMeetingUserStatusModel().equalGuestStatus(
                    ((GuestAudioItem) newItem).getMeetingUserStatusModel()
            );
        } else if (oldItem instanceof HandUpAudioItem && newItem instanceof HandUpAudioItem) {
            return ((HandUpAudioItem) oldItem).getMeetingUserStatusModel().equalHandUpStatus(
                    ((HandUpAudioItem) newItem).getMeetingUserStatusModel()
            );
        }
        return false;
    }


    /**
     * Identity rests entirely on AudioAdapterModel.equals, so what counts as the same row is
     * decided there.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AudioAdapterModel oldItem = oldItems.get(oldItemPosition);
        AudioAdapterModel newItem = newItems.get(newItemPosition);
        return oldItem.equals(newItem);
    }

    /**
     * DiffUtil asks for a payload only for rows that are the same item with changed contents. For
     * example, if equals matched a guest row to a con-mike row, that mixed pair would fall through
     * to the Bundle below; stub pairs never reach here because their contents always match.
     */
    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        AudioAdapterModel oldItem = oldItems.get(oldItemPosition);
        AudioAdapterModel newItem = newItems.get(newItemPosition);
        if (oldItem instanceof ConMikeAudioItem && newItem instanceof ConMikeAudioItem) {
            return ((ConMikeAudioItem) oldItem).getMeetingUserStatusModel().getConMikePayload(
                    ((ConMikeAudioItem) newItem).getMeetingUserStatusModel()
            );
        } else if (oldItem instanceof GuestAudioItem && newItem instanceof GuestAudioItem) {
            return ((GuestAudioItem) oldItem).getMeetingUserStatusModel().getGuestPayload(
                    ((GuestAudioItem) newItem).getMeetingUserStatusModel()
            );
        } else if (oldItem instanceof HandUpAudioItem && newItem instanceof HandUpAudioItem) {
            return ((HandUpAudioItem) oldItem).getMeetingUserStatusModel().getHandUpPayload(
                    ((HandUpAudioItem) newItem).getMeetingUserStatusModel()
            );
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("PAYLOAD_TYPE", "");
            return bundle;
        }
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
