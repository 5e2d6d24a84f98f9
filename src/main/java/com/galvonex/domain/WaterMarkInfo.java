/*
 * Read-only holder for the two watermark lines; each getter returns null when that line was not
 * given.
 */
package com.galvonex.domain;

/** The company's watermark lines as the server gives them; either may be missing. */
public class WaterMarkInfo {
    private String firstWatermark;
    private String secondWatermark;

    public String getFirstWatermark() {
        return firstWatermark;
    }

    public String getSecondWatermark() {
        return secondWatermark;
    }
}
