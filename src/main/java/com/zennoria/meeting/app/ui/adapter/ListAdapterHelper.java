/*
 * Holds no state and cannot be created; it only groups the listener that the attendee list calls
 * when it needs the next page.
 */
package com.zennoria.meeting.app.ui.adapter;

import com.zennoria.meeting.app.helper.MeetingPageData;

/**
 * Callbacks of the paged attendee lists ({@link AttendeeListAdapter}).
 */
public final class ListAdapterHelper {

    private ListAdapterHelper() {
    }

    public interface AttendeeEventListener {
        /**
         * The user pulled up for more: load the page after {@code pageData}.
         */
        void onMeetingEvent(MeetingPageData pageData);
    }
}
