/*
 * Subclasses override onLoaded to get the list, which follows the order of the ids asked for and
 * leaves out those not found.
 */
package com.galvonex.meeting.common.person.callback;

import com.kingdee.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Hears when a batch of person details has been loaded into the cache; by default it does
 * nothing more, the details being read from the cache later.
 */
public class DetailLoadCallback {
    public void onLoaded(List<PersonDetail> details) {
    }
}
