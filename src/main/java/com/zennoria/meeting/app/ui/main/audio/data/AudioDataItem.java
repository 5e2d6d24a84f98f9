/*
 * Subclasses add no state, so the runtime class alone records the kind. hashCode uses only the
 * wrapped model and stays consistent with equals, because equal items always hold equal models.
 * Both methods call the model directly, so the model must not be null.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

/**
 * A member row of the audio grid. Items are the same row when they hold the same member and are
 * of the same kind.
 */
public abstract class AudioDataItem implements AudioAdapterModel {
    private final MeetingUserStatusModel meetingUserStatusModel;

    AudioDataItem(MeetingUserStatusModel meetingUserStatusModel) {
        this.meetingUserStatusModel = meetingUserStatusModel;
    }

    public MeetingUserStatusModel getMeetingUserStatusModel() {
        return meetingUserStatusModel;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && meetingUserStatusModel.equals(((AudioDataItem) obj).meetingUserStatusModel);
    }

    @Override
    public int hashCode() {
        return meetingUserStatusModel.hashCode();
    }
}
