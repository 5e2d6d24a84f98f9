/*
 * Keeps the last list of ongoing meetings fetched from the server and replaces it whole on each
 * refresh.
 */
package com.galvonex.meeting.common.center;

import com.galvonex.meeting.common.request.ApiCallback;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.MeetingListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's meetings in progress, as the app's meeting notice shows them; refreshed
 * when a meeting is created or ended.
 */
public class MeetingNotifyCenter {

    private static final MeetingNotifyCenter INSTANCE = new MeetingNotifyCenter();

    private List<MeetingCtoModel> meetings = new ArrayList<>();

    public static MeetingNotifyCenter getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // The quiet callback shows no error, and on failure the previous list stays.
        MeetingApi.getOngoingMeetings(new ApiCallback<MeetingListModel>(true) {
            @Override
            protected void onSuccess(MeetingListModel result) {
                super.onSuccess(result);
                // An empty reply parses to null, which becomes an empty list here; otherwise the
                // reply's own list is taken as it is.
                meetings = result == null ? new ArrayList<MeetingCtoModel>() : result.getList();
            }
        });
    }
}
