package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): the room join settings.
 */
public class EngineConfig {
    private String token;
    private String providerRoomId;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProviderRoomId() {
        return providerRoomId;
    }

    public void setProviderRoomId(String providerRoomId) {
        this.providerRoomId = providerRoomId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
