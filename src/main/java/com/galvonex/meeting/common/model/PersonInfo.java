/*
 * Immutable wrapper around one PersonDetail; fetchPerson builds it only from a non-null cached
 * detail.
 */
package com.galvonex.meeting.common.model;

import com.kingdee.eas.eclite.model.PersonDetail;

/**
 * A person as the meeting module loads them: the person's detail.
 */
public class PersonInfo {
    private final PersonDetail personDetail;

    public PersonInfo(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }
}
