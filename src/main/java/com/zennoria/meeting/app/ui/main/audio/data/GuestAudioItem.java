/*
 * The adapter gives it the guest type, which shows name and avatar with neither hand nor mic icon.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

/**
 * A member in the meeting who is not on mic.
 */
public class GuestAudioItem extends AudioDataItem {
    public GuestAudioItem(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
