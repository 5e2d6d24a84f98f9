package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): a uid's video view was set up;
 * the uid with the frame's size and rotation.
 */
public class UserView {
    private final String uid;
    private final int width;
    private final int height;
    private final int rotation;

    public UserView(String uid, int width, int height, int rotation) {
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public String getUid() {
        return uid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
