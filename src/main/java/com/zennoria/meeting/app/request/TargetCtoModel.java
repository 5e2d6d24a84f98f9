/*
 * Wraps the user ids a notice targets; getUserIds replaces a missing list with an empty one stored
 * in the field.
 */
package com.zennoria.meeting.app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a hand-up notice concerns.
 */
public class TargetCtoModel {
    private List<String> userIds;

    public List<String> getUserIds() {
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        return userIds;
    }
}
