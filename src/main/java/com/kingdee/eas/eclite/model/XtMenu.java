/*
 * A read-only menu entry holding the light app id, its label and the url it opens; it has getters
 * and no setters.
 */
package com.kingdee.eas.eclite.model;

import java.io.Serializable;

/** A menu entry that opens a light app or a url. */
public class XtMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appid;
    private String name;
    private String url;

    public String getAppid() {
        return appid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
