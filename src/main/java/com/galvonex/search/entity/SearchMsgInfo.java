/*
 * A serializable record of one matched message, with its id and text; sendTime is held as a long.
 */
package com.galvonex.search.entity;

import java.io.Serializable;

/**
 * One message of a group that matched the keyword.
 */
public class SearchMsgInfo implements Serializable {
    public String msgId;
    public String content;
    public long sendTime;
}
