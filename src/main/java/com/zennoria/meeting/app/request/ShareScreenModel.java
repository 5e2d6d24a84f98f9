/*
 * Wraps the uid of the stream that carries a shared screen. newInstance is the only method here
 * that sets it, and being Serializable the model can be put into a Bundle.
 */
package com.zennoria.meeting.app.request;

import java.io.Serializable;

/**
 * A shared screen: the uid of the stream that carries it.
 */
public class ShareScreenModel implements Serializable {
    private String screenUid;

    public static ShareScreenModel newInstance(String screenUid) {
        ShareScreenModel model = new ShareScreenModel();
        model.screenUid = screenUid;
        return model;
    }

    public String getScreenUid() {
        return screenUid;
    }
}
