package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A workbench app. */
public class PortalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    public String getAppId() {
        return appId;
    }
}
