/*
 * Decodes a big-endian buffer of transfer, CPU, media and timing counters.
 */
package com.alivc.rtc.internal;

import java.nio.ByteOrder;

public class LongStatsRecord extends ParcelReader {
    public long frameHeight;
    public long frameWidth;
    public long timestamp;
    public long duration;
    public long packetsLost;
    public long rtt;
    public long jitter;
    public long fps;
    public long bytesSent;
    public long bytesRecv;
    public long packetsSent;
    public long audioPackets;
    public long audioBytes;
    public long videoPackets;
    public long videoBytes;
    public int cpuPercent;
    public int systemCpuPercent;

    @Override
    public void unmarshall(byte[] bytes) {
        // The layout is four longs, then the two CPU ints, then eleven longs; the read order
        // differs from declaration order, so any new field must be popped at its exact position in
        // the writer's layout.
        super.unmarshall(bytes, ByteOrder.BIG_ENDIAN);
        bytesSent = popLong();
        bytesRecv = popLong();
        packetsSent = popLong();
        packetsLost = popLong();
        cpuPercent = popInt();
        systemCpuPercent = popInt();
        videoBytes = popLong();
        videoPackets = popLong();
        audioBytes = popLong();
        audioPackets = popLong();
        jitter = popLong();
        rtt = popLong();
        fps = popLong();
        frameWidth = popLong();
        frameHeight = popLong();
        timestamp = popLong();
        duration = popLong();
    }
}
