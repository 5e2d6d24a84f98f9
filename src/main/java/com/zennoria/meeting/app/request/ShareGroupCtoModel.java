/*
 * Holds the fields of a group-chat share card as read from the server. It has only getters, so
 * every value comes from the response and any of them may be null.
 */
package com.zennoria.meeting.app.request;

/**
 * The card that shares a live meeting into a group chat.
 */
public class ShareGroupCtoModel {
    private String title;
    private String appName;
    private String content;
    private String cloudHubUrl;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getCloudHubUrl() {
        return cloudHubUrl;
    }

    public String getIcon() {
        return icon;
    }
}
