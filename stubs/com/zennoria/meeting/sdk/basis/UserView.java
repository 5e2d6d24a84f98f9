package com.zennoria.meeting.sdk.basis;

import android.view.View;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): the view a uid's video is rendered
 * in, with the frame's size and rotation.
 */
public class UserView {
    private final String uid;
    private final View view;
    private final int width;
    private final int height;
    private final int rotation;

    public UserView(String uid, View view, int width, int height, int rotation) {
        this.uid = uid;
        this.view = view;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public String getUid() {
        return uid;
    }

    public View getView() {
        return view;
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
