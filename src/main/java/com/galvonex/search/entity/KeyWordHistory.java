/*
 * A plain public-field record of one searched keyword, with every value, the time included, kept
 * as a string.
 */
package com.galvonex.search.entity;

/**
 * A keyword the user searched, per enterprise (eid) and search type; updateTime in epoch ms.
 */
public class KeyWordHistory {
    public String keyWord;
    public String updateTime;
    public String eid;
    public String type;
}
