/*
 * Sends meeting invitations through MeetingApi and feeds the invited users into the user manager
 * once the server confirms. Each request is keyed by the room id from BaseMeetingHelper, and the
 * user manager is touched only in a success callback, so a failed request leaves the local list
 * unchanged. fetchReInviteList passes the returned ids to loadInvitedUsers, which looks up person
 * details on a background thread and delivers them in batches.
 */
package com.zennoria.meeting.app.helper;

import com.kingdee.eas.eclite.model.PersonDetail;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.utils.ThreadHelper;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ReInviteCtoModel;
import com.zennoria.meeting.app.ui.MeetingContext;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class InvitedUserHelper extends BaseMeetingHelper {
    private static final String TAG = "InvitedUserHelper";

    public InvitedUserHelper(MeetingContext meetingContext) {
        super(meetingContext);
    }


    /**
     * Asks the server to re-invite the one user in statusModel; only on success is that same model
     * passed to the user manager's updateStatus.
     */
    public void refreshUserStatus(MeetingUserStatusModel statusModel) {
        MeetingApi.reinviteUser(getRoomId(), statusModel.getUserId(), new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getUserManager().updateStatus(statusModel);
            }
        });
    }

    public void fetchReInviteList() {
        MeetingApi.getReInviteList(getRoomId(), new ApiCallback<ReInviteCtoModel>() {
            @Override
            protected void onSuccess(ReInviteCtoModel reInviteCtoModel) {
                super.onSuccess(reInviteCtoModel);
                // An empty list skips loading, so no empty batch reaches the user manager.
                if (!reInviteCtoModel.getList().isEmpty()) {
                    loadInvitedUsers(reInviteCtoModel.getList());
                }
            }
        });
    }

    /**
     * Builds the id list and the status models in one pass, so both keep the input order; on
     * success every invited user gets the same timestamp, taken when the callback runs.
     */
    public void addInvitedUsers(List<PersonDetail> personDetails) {
        final List<String> userIdList = new ArrayList<>();
        final List<MeetingUserStatusModel> userList = new ArrayList<>();
        for (PersonDetail person : personDetails) {
            userIdList.add(person.wbUserId);
            userList.add(MeetingUserStatusModel.generate(person.wbUserId, person));
        }
        MeetingApi.inviteUsers(getRoomId(), userIdList, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                getUserManager().inviteUsers(userList, System.currentTimeMillis());
            }
        });
    }

    public void loadInvitedUsers(final List<String> userIdList) {
        ThreadHelper.runInBackground(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Taken once, so the early batch and the final batch carry the same invite time.
                long loadTime = System.currentTimeMillis();
                List<MeetingUserStatusModel> userList = new ArrayList<>();
                boolean notifyAddedList = false;
                for (String userId : userIdList) {
                    final PersonDetail personDetail = getCommonHelper().getPersonDetail(userId);
                    // An id with no person detail is dropped from the batches but still counts as
                    // a pass of the loop.
                    if (personDetail != null) {
                        userList.add(MeetingUserStatusModel.generate(userId, personDetail));
                    }
                    // hand out the first 30 users early, the rest at the end
                    if (userList.size() == 30 && !notifyAddedList) {
                        // The flag limits this to one early batch. With 75 resolvable ids the list
                        // reaches 30 once, is sent and cleared, and the other 45 go out after the
                        // loop; with 20 ids only the final batch of 20 is sent.
                        notifyAddedList = true;
                        LogSdk.d(TAG, "justAddInvited: notify ");
                        // A copy is handed over because the list is cleared on the next line and
                        // reused for the rest.
                        getUserManager().inviteUsers(new ArrayList<>(userList), loadTime);
                        userList.clear();
                    }
                }
                LogSdk.d(TAG, "justAddInvited: over size = " + userList.size());
                if (!userList.isEmpty()) {
                    getUserManager().inviteUsers(userList, loadTime);
                }
            }
        });
    }

}
