package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): the stream statistics of one uid,
 * shown as debug text.
 */
public class MemberInfo {
    private final String debugInfo;

    public MemberInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public String getDebugInfo() {
        return debugInfo;
    }
}
