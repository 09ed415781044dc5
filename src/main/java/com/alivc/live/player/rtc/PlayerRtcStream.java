package com.alivc.live.player.rtc;

import android.widget.FrameLayout;

import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.rtc.RemotePlayType;
import com.alivc.rtc.AliRtcEngine;

/**
 * One remote stream to play: whose, from where, in which view, and who hears of it.
 */
public class PlayerRtcStream {
    /**
     * The defaults play a co-streaming user's camera and microphone; rtsUrl matters only for
     * RTS_URL.
     */
    public RemotePlayType playType = RemotePlayType.CO_STREAMING_USER;
    public String userId;
    public String channelId;
    /** The address played from, for {@link RemotePlayType#RTS_URL}. */
    public String rtsUrl;
    public AlivcLivePlayVideoStreamType videoStreamType = AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    public AlivcLivePlayAudioStreamType audioStreamType = AlivcLivePlayAudioStreamType.STREAM_MIC;
    public FrameLayout viewContainer;
    public AlivcLivePlayConfig playConfig;
    public boolean zOrderBelow = false;
    /** The canvas the stream is drawn on, once it has a view. */
    public AliRtcEngine.AliRtcVideoCanvas videoCanvas;
    /**
     * Final, so listeners added here stay with this stream for its whole life.
     */
    public final CallbackHandler<PlayerListener> listeners = new CallbackHandler<>();
    /** Whether the subscription waits for this user's own push to start. */
    public volatile boolean subscribePending = false;
    /**
     * Volatile, so a change made on one thread is seen by isPlaying on another.
     */
    private volatile boolean playing = false;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSubscribePending(boolean subscribePending) {
        this.subscribePending = subscribePending;
    }

    /** @return whether the stream is to be subscribed once the push starts */
    public boolean shouldSubscribe() {
        // Reads the same flag setSubscribePending writes; the public field can change it too.
        return subscribePending;
    }
}
