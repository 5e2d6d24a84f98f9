/*
 * A serializable record of a person's ids, name, avatar url and department.
 */
package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A person of the address book: ids, name and avatar url. */
public class PersonDetail implements Serializable {

    /**
     * The fixed version id keeps serialized copies readable for as long as the fields keep their
     * names and types.
     */
    private static final long serialVersionUID = 1L;

    /** The person's id in the address book. */
    public String id;
    /** The person's user id, the one meetings and messages name users by. */
    public String wbUserId;
    public String name;
    public String photoUrl;
    /** The person's department, shown as the person's organisation. */
    public String department;

    public String getPhotoUrl() {
        return photoUrl;
    }
}
