package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): the stream statistics of one uid,
 * shown as debug text.
 */
public class MemberInfo {
    private final String uid;
    private final String debugInfo;

    public MemberInfo(String uid, String debugInfo) {
        this.uid = uid;
        this.debugInfo = debugInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getDebugInfo() {
        return debugInfo;
    }
}
