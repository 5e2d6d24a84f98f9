/*
 * Describes one share file from the server and turns its int status into three checks that exclude
 * each other. A status outside 0 to 2 makes all three false.
 */
package com.zennoria.meeting.app.request;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An uploaded share file: its conversion status (0 converting, 1 converted, 2 failed), the page
 * images once converted, who uploaded it and who shares it.
 */
public class ShareFileModel implements Serializable {
    private String id;
    private String userId;
    private String fileName;
    private int status;
    private boolean shared;
    private String shareUserId;
    private List<String> urlList;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isConverting() {
        return status == 0;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isFail() {
        return status == 2;
    }

    /**
     * Whether the uploader is sharing this file right now.
     */
    public boolean isSharedByMe() {
        return shared;
    }

    public String getShareUserId() {
        // Falls back to the uploader: a file uploaded by u1 whose shareUserId is null or empty
        // reports u1 as its sharer.
        return TextUtils.isEmpty(shareUserId) ? userId : shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    /**
     * Never returns null; a missing list is replaced by an empty one kept in the field, so pages
     * added to it stay.
     */
    public List<String> getUrlList() {
        if (urlList == null) {
            urlList = new ArrayList<>();
        }
        return urlList;
    }
}
