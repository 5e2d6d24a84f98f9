/*
 * The adapter shows the hand icon on it, and a tap passes its user to the listener's onApply.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

/**
 * A member who raised a hand to go on mic.
 */
public class HandUpAudioItem extends AudioDataItem {
    public HandUpAudioItem(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
