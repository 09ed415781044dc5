/*
 * Records every callback of four pusher listener kinds as a short text, with its arguments joined
 * after a colon, in one list that tests read as a copy. attach installs all four on a pusher.
 * heard first runs whatever was posted to the main looper, so callbacks delivered through it are
 * included. await polls heard until an event reaches a count. add and the copy in heard share this
 * object's lock, so entries added from other threads are seen whole.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLivePushKickedOutType;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.pusher.AlivcLiveNetworkQualityProbeResult;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePusher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app's pusher listeners hear, as text ("pushStarted"), after the main thread has run.
 */
class PusherEvents {
    /**
     * Kept in arrival order and never cleared; each new PusherEvents starts empty.
     */
    private final List<String> events = new ArrayList<>();

    synchronized void add(String event) {
        events.add(event);
    }

    /** Runs what was posted to the main thread, then gives all heard so far. */
    List<String> heard() {
        // Idling runs first and outside the lock, so the copy taken next includes what the posted
        // callbacks added.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        synchronized (this) {
            // A copy, so the caller can count and search while callbacks keep adding.
            return new ArrayList<>(events);
        }
    }

    /** Waits up to five seconds until the event was heard the given number of times. */
    void await(String event, int count) throws InterruptedException {
        // 50 tries 100 ms apart. The >= check lets extra repeats pass: awaiting a count of 2
        // succeeds after 3 arrivals.
        for (int i = 0; i < 50; i++) {
            if (Collections.frequency(heard(), event) >= count) {
                return;
            }
            Thread.sleep(100);
        }
        // The message lists everything heard, to show which events did arrive.
        throw new AssertionError(event + " not heard " + count + " times, got " + heard());
    }

    void attach(AlivcLivePusher pusher) {
        // Each setter gets the listener instance held in the fields below, so attaching to a
        // second pusher records both pushers in this one list.
        pusher.setLivePushInfoListener(info);
        pusher.setLivePushNetworkListener(network);
        pusher.setLivePushErrorListener(error);
        pusher.setLivePushBGMListener(bgm);
    }

    final AlivcLivePushInfoListener info = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            add("previewStarted");
        }

        @Override
        public void onPreviewStopped(AlivcLivePusher pusher) {
            add("previewStopped");
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            add("firstFramePreviewed");
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            add("pushStarted");
        }

        @Override
        public void onPushPaused(AlivcLivePusher pusher) {
            add("pushPaused");
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            add("pushResumed");
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            add("pushRestarted");
        }

        @Override
        public void onPushStopped(AlivcLivePusher pusher) {
            add("pushStopped");
        }

        @Override
        public void onPushStatistics(AlivcLivePusher pusher, AlivcLivePushStatsInfo stats) {
            // Only three stats fields are kept, in this order: video encode bitrate, round-trip
            // time and total upload time.
            add("stats:" + stats.videoEncodeBitrate + "," + stats.rtt + "," + stats.totalTimeOfUploading);
        }

        @Override
        public void onSetLiveMixTranscodingConfig(AlivcLivePusher pusher, boolean result, String message) {
            add("mix:" + result + "," + message);
        }

        @Override
        public void onKickedOutByServer(AlivcLivePusher pusher, AlivcLivePushKickedOutType type) {
            // Enum arguments are written with their toString, so checks must match that text.
            add("kickedOut:" + type);
        }

        @Override
        public void onMicrophoneVolumeUpdate(AlivcLivePusher pusher, int volume) {
            add("micVolume:" + volume);
        }

        @Override
        public void onLocalRecordEvent(AlivcLiveRecordMediaEvent event, String path) {
            add("record:" + event + "," + path);
        }
    };

    final AlivcLivePushNetworkListener network = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            add("networkPoor");
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            add("networkRecovery");
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            add("reconnectStart");
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            add("reconnectSucceed");
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            add("reconnectFail");
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            add("connectFail");
        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            add("connectionLost");
        }

        @Override
        public void onPushURLTokenWillExpire(AlivcLivePusher pusher) {
            add("tokenWillExpire");
        }

        @Override
        public void onPushURLTokenExpired(AlivcLivePusher pusher) {
            add("tokenExpired");
        }

        @Override
        public void onConnectionStatusChange(AlivcLivePusher pusher, AlivcLiveConnectionStatus status,
                                             AlivcLiveConnectionStatusChangeReason reason) {
            add("connection:" + status + "," + reason);
        }

        // This callback carries no pusher, only the up and down quality.
        @Override
        public void onNetworkQualityChanged(AlivcLiveNetworkQuality up, AlivcLiveNetworkQuality down) {
            add("quality:" + up + "," + down);
        }

        @Override
        public void onLastMileDetectResultWithQuality(AlivcLivePusher pusher, AlivcLiveNetworkQuality quality) {
            add("lastMile:" + quality);
        }

        @Override
        public void onLastMileDetectResultWithBandWidth(AlivcLivePusher pusher, int code,
                                                        AlivcLiveNetworkQualityProbeResult result) {
            // The probe result is reduced to its round-trip time and upload bandwidth, written
            // after the code.
            add("bandwidth:" + code + "," + result.rtt + "," + result.upLinkBandWidth);
        }
    };

    final AlivcLivePushErrorListener error = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
            // System and SDK errors use the same code,msg text and differ only in the prefix.
            add("systemError:" + error.getCode() + "," + error.getMsg());
        }

        @Override
        public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            add("sdkError:" + error.getCode() + "," + error.getMsg());
        }
    };

    /**
     * BGM callbacks carry no pusher, so events from different attached pushers look alike.
     */
    final AlivcLivePushBGMListener bgm = new AlivcLivePushBGMListener() {
        @Override
        public void onStarted() {
            add("bgmStarted");
        }

        @Override
        public void onStopped() {
            add("bgmStopped");
        }

        @Override
        public void onPaused() {
            add("bgmPaused");
        }

        @Override
        public void onResumed() {
            add("bgmResumed");
        }

        @Override
        public void onProgress(long progress, long duration) {
            // Written as position/duration; PusherAudioTest builds its expected text the same way
            // from 1500 and the engine's duration.
            add("bgmProgress:" + progress + "/" + duration);
        }

        @Override
        public void onCompleted() {
            add("bgmCompleted");
        }

        @Override
        public void onDownloadTimeout() {
            add("bgmDownloadTimeout");
        }

        @Override
        public void onOpenFailed() {
            add("bgmOpenFailed");
        }
    };
}
