/*
 * addSpeaker, removeApplicant and ignore change the list. Each change that actually alters it goes
 * through notifyChanged, which sends a copy, so a listener never holds the live list. release
 * empties the list and drops the listener without a final callback.
 */
package com.zennoria.meeting.app.ui.apply;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the users who asked the host to speak, newest first. Only the host collects them, since
 * only the host can answer. Every change hands the list and whether it is non-empty to the
 * callback.
 */
public class ApplyHelper {

    public interface Callback {
        void onApplyList(List<MeetingUserStatusModel> users);

        void onApplyStateChanged(boolean mute);
    }

    private final MeetingContext context;
    private final List<MeetingUserStatusModel> applicants = new ArrayList<>();
    private Callback listener;

    public ApplyHelper(MeetingContext context) {
        this.context = context;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void addSpeaker(MeetingUserStatusModel model) {
        if (!context.getMeeting().isHost()) return;
        // Removing first and then inserting at 0 moves a repeat request to the front instead of
        // adding a duplicate. Matching uses the model's equals.
        applicants.remove(model);
        applicants.add(0, model);
        notifyChanged();
    }

    public void removeApplicant(MeetingUserStatusModel model) {
        // A callback is sent only when the user was actually in the list.
        if (applicants.remove(model)) notifyChanged();
    }

    /**
     * Drops every pending request without answering it.
     */
    public void ignore() {
        // Nothing is sent when the list is already empty.
        if (applicants.isEmpty()) return;
        applicants.clear();
        notifyChanged();
    }

    public void release() {
        applicants.clear();
        listener = null;
    }

    private void notifyChanged() {
        if (listener == null) return;
        // Both callbacks get the same state, the list first and then whether any request is left.
        listener.onApplyList(new ArrayList<>(applicants));
        listener.onApplyStateChanged(!applicants.isEmpty());
    }
}
