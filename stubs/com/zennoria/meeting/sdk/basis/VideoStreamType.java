package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): quality of a remote video stream.
 */
public enum VideoStreamType {
    LOW,
    HIGH
}
