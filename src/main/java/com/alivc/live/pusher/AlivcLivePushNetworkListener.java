/*
 * Groups a pusher's network callbacks in one abstract class with empty method bodies. They cover
 * poor and recovered links, connect and reconnect outcomes, token expiry, connection status,
 * quality, and last-mile probe results. An app overrides only what it needs and registers the
 * class through AlivcLivePusher.setLivePushNetworkListener.
 */
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;

/**
 * Network events of a pusher; an app overrides the ones it wants.
 */
public abstract class AlivcLivePushNetworkListener {
    public void onNetworkPoor(AlivcLivePusher pusher) {
    }

    public void onNetworkRecovery(AlivcLivePusher pusher) {
    }

    public void onReconnectStart(AlivcLivePusher pusher) {
    }

    public void onReconnectSucceed(AlivcLivePusher pusher) {
    }

    public void onReconnectFail(AlivcLivePusher pusher) {
    }

    public void onConnectFail(AlivcLivePusher pusher) {
    }

    public void onConnectionLost(AlivcLivePusher pusher) {
    }

    public void onPushURLTokenWillExpire(AlivcLivePusher pusher) {
    }

    public void onPushURLTokenExpired(AlivcLivePusher pusher) {
    }

    public void onConnectionStatusChange(AlivcLivePusher pusher, AlivcLiveConnectionStatus status,
                                         AlivcLiveConnectionStatusChangeReason reason) {
    }

    /**
     * Carries separate up and down qualities and, unlike most methods here, no pusher argument.
     */
    public void onNetworkQualityChanged(AlivcLiveNetworkQuality upQuality, AlivcLiveNetworkQuality downQuality) {
    }

    public void onLastMileDetectResultWithQuality(AlivcLivePusher pusher, AlivcLiveNetworkQuality quality) {
    }

    /**
     * Delivers the AlivcLiveNetworkQualityProbeResult of a probe started with
     * AlivcLivePusher.startLastMileDetect, together with an int code.
     */
    public void onLastMileDetectResultWithBandWidth(AlivcLivePusher pusher, int code,
                                                    AlivcLiveNetworkQualityProbeResult result) {
    }
}
