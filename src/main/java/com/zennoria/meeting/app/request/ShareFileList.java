/*
 * Wraps a share file list; the getter swaps a null list for an immutable empty one.
 */
package com.zennoria.meeting.app.request;

import java.util.Collections;
import java.util.List;

public class ShareFileList {
    private List<ShareFileModel> list;

    public List<ShareFileModel> getList() {
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }
}
