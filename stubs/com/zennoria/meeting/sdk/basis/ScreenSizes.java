package com.zennoria.meeting.sdk.basis;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): sizes of the large and small video
 * streams the local camera publishes.
 */
public class ScreenSizes {
    private final int largeWidth;
    private final int largeHeight;
    private final int smallWidth;
    private final int smallHeight;

    public ScreenSizes(int largeWidth, int largeHeight, int smallWidth, int smallHeight) {
        this.largeWidth = largeWidth;
        this.largeHeight = largeHeight;
        this.smallWidth = smallWidth;
        this.smallHeight = smallHeight;
    }

    /** The size published for a stream of the given quality. */
    public int[] sizeOf(VideoStreamType type) {
        return type == VideoStreamType.HIGH ? new int[]{largeWidth, largeHeight} : new int[]{smallWidth, smallHeight};
    }
}
