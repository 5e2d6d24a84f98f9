/*
 * Wraps the user ids of a re-invite response; getList replaces a missing list with an empty one
 * stored in the field.
 */
package com.zennoria.meeting.app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The invited users who have not joined yet and can be invited again.
 */
public class ReInviteCtoModel {
    private List<String> list;

    public List<String> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
