/*
 * Carries one statistics snapshot as public fields with no methods: a flat set of pusher counters
 * plus a nested RtcStats object for the engine's call-level figures. A held instance never
 * refreshes itself, so newer numbers need a new snapshot.
 */
package com.alivc.live.pusher;

/**
 * One snapshot of the push statistics, handed to {@link AlivcLivePushInfoListener#onPushStatistics}.
 */
public class AlivcLivePushStatsInfo {
    public int publishType;
    /** Memory used by the app, in KB. */
    public int memory;
    public float cpu;
    public int audioUploadBitrate;
    public int audioCapturingSampleRate;
    public int audioUploadFps;
    public int audioLostRate;
    public int videoCaptureFps;
    public int videoEncodeFps;
    public int videoEncodeBitrate;
    public int videoUploadBitrate;
    public int videoUploadFps;
    public int videoLostRate;
    /**
     * Running totals are long, so large byte counts do not wrap at Integer.MAX_VALUE.
     */
    public long totalSizeOfUploadedPackets;
    public long totalTimeOfUploading;
    public int currentUploadPacketSize;
    public int rtt;
    public AlivcEncodeModeEnum videoEncodeMode;
    public int videoEncodeParam;
    public int videoEncodingWidth;
    public int videoEncodingHeight;
    public int videoEncodingGopSize;
    /**
     * A reference field, so it stays null unless the code that fills the snapshot assigns it;
     * nothing in this class does.
     */
    public RtcStats rtcStats;

    /** The engine's own call statistics. */
    public static class RtcStats {
        public long availableSendKbitrate;
        public long sentKbitrate;
        public long rcvdKbitrate;
        public long sentBytes;
        public long rcvdBytes;
        public long videoRcvdKbitrate;
        public long videoSentKbitrate;
        public long callDuration;
        public long sentLossRate;
        public long sentLossPkts;
        public long sentExpectedPkts;
        public long rcvdLossRate;
        public long rcvdLossPkts;
        public long rcvdExpectedPkts;
        public long lastMileDelay;
    }
}
