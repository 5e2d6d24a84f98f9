/*
 * Its class alone makes the adapter treat it as a mic row, with the mic icon and the volume meter.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

/**
 * A member on mic.
 */
public class ConMikeAudioItem extends AudioDataItem {
    public ConMikeAudioItem(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
