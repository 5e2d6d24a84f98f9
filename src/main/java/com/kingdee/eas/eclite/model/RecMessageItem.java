/*
 * A serializable holder for a received message's id.
 */
package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A received chat message. */
public class RecMessageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msgId;
}
