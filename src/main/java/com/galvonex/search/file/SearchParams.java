/*
 * A mutable bag of file-search inputs that SearcherImpl copies, field by field, into the request
 * body.
 */
package com.galvonex.search.file;

/**
 * The keyword and filters of a file search. timeRange is a time code (4, 8, 90, 91), fileType a
 * comma-separated extension list or "OTHER#..." for the other types.
 */
public class SearchParams {
    public String keyWord;
    /** "FROM_GLOBAL" or "FROM_LIST". */
    public String from;
    public int esPageIndex;
    public boolean fromChat;
    public String senderId;
    public String senderName;
    public String timeRange;
    public String fileType;

    /**
     * Leaves every filter null, so putOpt in SearcherImpl leaves them out of the request body.
     */
    public SearchParams() {
    }

    public SearchParams(String keyWord) {
        this.keyWord = keyWord;
    }
}
