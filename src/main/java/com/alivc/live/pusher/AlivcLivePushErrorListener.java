package com.alivc.live.pusher;

/**
 * Errors of a pusher: the SDK's own, and the system's (devices, performance).
 */
public interface AlivcLivePushErrorListener {
    /**
     * Device and performance errors, like codes -100 and -200 to -203.
     */
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
