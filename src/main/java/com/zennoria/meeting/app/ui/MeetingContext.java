package com.zennoria.meeting.app.ui;

import com.galvonex.meeting.common.helper.PersonSyncHelper;
import com.zennoria.meeting.app.helper.InvitedUserHelper;
import com.zennoria.meeting.app.helper.MeetingActionHelper;
import com.zennoria.meeting.app.helper.MeetingMediaController;
import com.zennoria.meeting.app.helper.MeetingShareManager;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.helper.UserListPresenter;
import com.zennoria.meeting.app.helper.VideoHelper;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.ui.apply.ApplyHelper;

/**
 * Access to the current meeting, its event stream and its helpers. Go by the returned types:
 * getShareHelper yields a MeetingUserManager and getInviteHelper a MeetingShareManager.
 */
public interface MeetingContext {

    MeetingActionHelper getMeetingHelper();

    InvitedUserHelper getDeviceHelper();

    MeetingUserManager getShareHelper();

    ApplyHelper getApplyHelper();

    MeetingEvents getEvents();

    MeetingCtoModel getMeeting();

    MeetingMediaController getStateHelper();

    MeetingShareManager getInviteHelper();

    UserListPresenter getRelateHelper();

    String getRoomId();

    PersonSyncHelper getCommonHelper();

    VideoHelper getSettingsHelper();
}
