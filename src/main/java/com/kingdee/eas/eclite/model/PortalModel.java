/*
 * A read-only view of a workbench app's id and name; with no setters, its fields are filled only
 * by deserialization or reflection.
 */
package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A workbench app. */
public class PortalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
}
