package com.alivc.live.pusher;

/**
 * Background music playback events.
 */
public interface AlivcLivePushBGMListener {
    /**
     * Events of the music started with the pusher's startBGMAsync.
     */
    void onStarted();

    void onStopped();

    void onPaused();

    void onResumed();

    /** @param progress position and {@code duration} length, in ms */
    void onProgress(long progress, long duration);

    void onCompleted();

    void onDownloadTimeout();

    void onOpenFailed();
}
