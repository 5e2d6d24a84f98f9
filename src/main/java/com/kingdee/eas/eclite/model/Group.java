/*
 * A serializable chat group holding its id and display name.
 */
package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A chat group. */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    public String groupId;
    public String groupName;
}
