/*
 * Offers five optional audio frame hooks whose defaults leave the frame untouched and report
 * false, so a subclass overrides only the stages it observes and can leave the rest alone.
 */
package com.alivc.live.pusher;

/**
 * Observed audio frames; each method returns whether it changed the frame's data.
 */
public abstract class AlivcLivePushAudioFrameListener {
    public boolean onCapturedAudioFrame(AlivcLivePushAudioFrame frame) {
        return false;
    }

    public boolean onProcessCapturedAudioFrame(AlivcLivePushAudioFrame frame) {
        return false;
    }

    public boolean onPublishAudioFrame(AlivcLivePushAudioFrame frame) {
        return false;
    }

    public boolean onPlaybackAudioFrame(AlivcLivePushAudioFrame frame) {
        return false;
    }

    public boolean onMixedAllAudioFrame(AlivcLivePushAudioFrame frame) {
        return false;
    }
}
