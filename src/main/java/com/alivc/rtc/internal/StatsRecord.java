/*
 * Decodes a big-endian buffer into a status code and a freshly built AliRtcStats object.
 */
package com.alivc.rtc.internal;

import com.alivc.rtc.AliRtcEngine;

import java.nio.ByteOrder;

public class StatsRecord extends ParcelReader {
    public int status = -1;
    public AliRtcEngine.AliRtcStats stats;

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        // The status int comes first, then ten longs and two ints in the order assigned below.
        status = popInt();
        AliRtcEngine.AliRtcStats param = new AliRtcEngine.AliRtcStats();
        // param and stats refer to the same new object, so the assignments below through either
        // name fill a single AliRtcStats.
        stats = param;
        param.sentKbitrate = popLong();
        stats.rcvdKbitrate = popLong();
        stats.sentBytes = popLong();
        stats.rcvdBytes = popLong();
        stats.cpuUsage = popInt();
        stats.systemCpuUsage = popInt();
        stats.videoRcvdKbitrate = popLong();
        stats.videoSentKbitrate = popLong();
        stats.callDuration = popLong();
        stats.sentLossRate = popLong();
        stats.lastmileDelay = popLong();
        stats.availableSendKbitrate = popLong();
    }
}
