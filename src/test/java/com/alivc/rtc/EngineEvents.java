/*
 * Turns engine callbacks into short text lines and builds raw parcels for the tests to feed in.
 * The listener and notify append to a shared list through the synchronized add, which also counts
 * down the latch a test set up with expect. A test therefore calls expect, triggers the engine,
 * then calls await. last reads the newest line, or an empty string when none has arrived. Parcel
 * writes into a fixed 1024-byte ByteBuffer in the chosen byte order, and bytes copies out only
 * what has been written.
 */
package com.alivc.rtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What an app hears from the engine, as text ("join:0,channel,user"), and the parcels the engine
 * sends, built in the documented layouts.
 */
class EngineEvents {
    /**
     * Written from callback threads under the object lock; tests read it through last, or directly
     * after waiting.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Starts at zero, so await returns at once if expect was never called.
     */
    private CountDownLatch expected = new CountDownLatch(0);

    synchronized void add(String event) {
        events.add(event);
        // Counting down a latch that is already at zero does nothing, so extra events are
        // harmless.
        expected.countDown();
    }

    synchronized String last() {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    synchronized void expect(int count) {
        // Replaces the latch instead of resetting it, so events that arrived before this call
        // don't count toward the new one.
        expected = new CountDownLatch(count);
    }

    /**
     * Not synchronized, so callbacks can still enter add while a test waits here.
     */
    void await() throws InterruptedException {
        // Five-second limit; the error lists every line heard so far.
        if (!expected.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("events not heard, got " + events);
        }
    }

    final AliRtcEngineEventListener listener = new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
            // elapsed is left out, so the asserts don't depend on timing.
            add("join:" + result + "," + channel + "," + userId);
        }

        @Override
        public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
            // Only the call duration and CPU usage are kept from the stats.
            add("leave:" + result + "," + stats.callDuration + "," + stats.cpuUsage);
        }

        @Override
        public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality up, AliRtcEngine.AliRtcNetworkQuality down) {
            add("network:" + uid + "," + up + "," + down);
        }

        @Override
        public void onOccurWarning(int warn, String message) {
            add("warning:" + warn + "," + message);
        }

        @Override
        public void onOccurError(int error, String message) {
            add("error:" + error + "," + message);
        }

        @Override
        public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status, AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
            add("connection:" + status + "," + reason);
        }

        @Override
        public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState,
                                               int elapsed, String channel) {
            add("videoPublish:" + oldState + "," + newState + "," + channel);
        }

        @Override
        public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState,
                                                 AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
            add("audioSubscribe:" + uid + "," + oldState + "," + newState + "," + channel);
        }
    };

    final AliRtcEngineNotify notify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(String uid, int elapsed) {
            add("online:" + uid + "," + elapsed);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {
            add("offline:" + uid + "," + reason);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            add("tracks:" + uid + "," + audioTrack + "," + videoTrack);
        }

        @Override
        public void onFirstVideoPacketReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {
            add("firstVideoPacket:" + uid + "," + videoTrack + "," + timeCost);
        }

        @Override
        public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) {
            add("localAudioStats:" + stats.sentSamplerate + "," + stats.numChannel + "," + stats.rtt + "," + stats.sendBytes);
        }
    };

    /** A parcel in the engine's layout: ints and longs, and strings with a 16-bit length. */
    static class Parcel {
        private final ByteBuffer buffer;

        Parcel(ByteOrder order) {
            // 1024 bytes caps each parcel; writing past that throws BufferOverflowException.
            buffer = ByteBuffer.allocate(1024).order(order);
        }

        Parcel i(int value) {
            buffer.putInt(value);
            return this;
        }

        Parcel l(long value) {
            buffer.putLong(value);
            return this;
        }

        Parcel s(String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            // Writes the byte length as a 16-bit value in the buffer's order, then the UTF-8
            // bytes; "room" becomes 4 followed by four bytes, and lengths above 32767 turn
            // negative when cast.
            buffer.putShort((short) bytes.length).put(bytes);
            return this;
        }

        byte[] bytes() {
            byte[] bytes = new byte[buffer.position()];
            // Works on a duplicate, so flipping leaves the builder's position alone and it can
            // keep appending after bytes().
            ByteBuffer copy = buffer.duplicate();
            copy.flip();
            copy.get(bytes);
            return bytes;
        }
    }

    static Parcel little() {
        return new Parcel(ByteOrder.LITTLE_ENDIAN);
    }

    static Parcel big() {
        return new Parcel(ByteOrder.BIG_ENDIAN);
    }
}
