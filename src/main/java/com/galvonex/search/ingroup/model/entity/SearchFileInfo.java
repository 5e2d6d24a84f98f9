/*
 * Converts a group's file entry into a SearchInfo file result, so it can be shown alongside the
 * other search results.
 */
package com.galvonex.search.ingroup.model.entity;

import android.text.TextUtils;

import com.galvonex.search.entity.SearchInfo;
import com.kdweibo.android.domain.KdFileInfo;
import com.kingdee.eas.eclite.model.RecMessageItem;

/**
 * A file of a group's file list: the file and the message that shared it.
 */
public class SearchFileInfo {
    public String fileId;
    public String fileName;
    public String fileExt;
    public String msgId;

    /**
     * A file result (SEARCHTYPE_WEB_FILE), or null when the entry names no message.
     */
    public SearchInfo transformToSearchInfo() {
        // An empty string counts as missing too, since TextUtils.isEmpty checks for both null and
        // empty.
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        SearchInfo info = new SearchInfo();
        info.searchType = SearchInfo.SEARCHTYPE_WEB_FILE;
        // The message carries only msgId; fileId becomes the file's tp file id, alongside its name
        // and extension.
        info.message = new RecMessageItem();
        info.message.msgId = msgId;
        info.kdFile = new KdFileInfo();
        info.kdFile.setTpFileId(fileId);
        info.kdFile.setFileName(fileName);
        info.kdFile.setFileExt(fileExt);
        return info;
    }
}
