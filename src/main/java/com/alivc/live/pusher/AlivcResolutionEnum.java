package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveMode;

/**
 * Push resolution (portrait width and height) with its bitrates in kbps. The interactive mode
 * pushes at the listed bitrates; the basic mode, which has no congestion control of its own, at
 * one and a half times them.
 */
public enum AlivcResolutionEnum {
    /**
     * Fields are width, height, then target, minimum and initial bitrate; 720P targets 2000
     * interactive and 3000 basic.
     */
    RESOLUTION_180P(192, 320, 550, 120, 300),
    RESOLUTION_240P(240, 432, 750, 180, 450),
    RESOLUTION_360P(368, 640, 1000, 200, 600),
    RESOLUTION_480P(480, 864, 1200, 300, 800),
    RESOLUTION_540P(544, 960, 1400, 400, 1000),
    RESOLUTION_720P(720, 1280, 2000, 600, 1500),
    RESOLUTION_1080P(1080, 1920, 2500, 1000, 1800);

    private final int width;
    private final int height;
    private final int targetBitrate;
    private final int minBitrate;
    private final int initBitrate;

    AlivcResolutionEnum(int width, int height, int targetBitrate, int minBitrate, int initBitrate) {
        this.width = width;
        this.height = height;
        this.targetBitrate = targetBitrate;
        this.minBitrate = minBitrate;
        this.initBitrate = initBitrate;
    }

    /**
     * Width and height are the same in every mode; only the bitrates scale.
     */
    public static int getResolutionWidth(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.width;
    }

    public static int getResolutionHeight(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.height;
    }

    public static int getTargetBitrate(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return scale(resolution.targetBitrate, mode);
    }

    public static int getMinBitrate(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return scale(resolution.minBitrate, mode);
    }

    public static int getInitBitrate(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return scale(resolution.initBitrate, mode);
    }

    /**
     * Integer math truncates: 550 * 3 / 2 = 825, and 1080P's 2500 becomes 3750.
     */
    private static int scale(int bitrate, AlivcLiveMode mode) {
        return mode == AlivcLiveMode.AlivcLiveInteractiveMode ? bitrate : bitrate * 3 / 2;
    }
}
