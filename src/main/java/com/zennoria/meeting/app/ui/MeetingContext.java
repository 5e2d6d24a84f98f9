/*
 * Groups the lookups a component needs to work inside a running meeting. They cover the meeting
 * model and room id, the event stream, and helper objects for meeting actions, invited users,
 * users, applying, media, sharing, the user list, person sync and video. Each method is a getter
 * with no arguments.
 */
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
 * Access to the current meeting, its event stream and its helpers.
 */
public interface MeetingContext {

    MeetingActionHelper getMeetingHelper();

    InvitedUserHelper getInvitedUserHelper();

    MeetingUserManager getUserManager();

    ApplyHelper getApplyHelper();

    MeetingEvents getEvents();

    MeetingCtoModel getMeeting();

    MeetingMediaController getMediaController();

    MeetingShareManager getShareManager();

    UserListPresenter getUserListPresenter();

    String getRoomId();

    PersonSyncHelper getCommonHelper();

    VideoHelper getSettingsHelper();
}
