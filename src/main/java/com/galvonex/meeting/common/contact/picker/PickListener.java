/*
 * Called once when the people picker's done button is pressed, with the people that were chosen.
 */
package com.galvonex.meeting.common.contact.picker;

import com.kingdee.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Receives the people picked in the contact picker.
 */
public interface PickListener {
    void onSuccess(List<PersonDetail> personDetails);
}
