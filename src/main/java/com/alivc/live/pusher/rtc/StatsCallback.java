package com.alivc.live.pusher.rtc;

import com.alivc.live.biz.utils.CallbackHandler;
import com.alivc.rtc.AliRtcEngine;

/**
 * Turns the engine's call statistics, with the latest local audio and video statistics the proxy
 * keeps, into the pusher's push statistics.
 */
class StatsCallback implements CallbackHandler.Callback<PushCallback> {

    private final RtcNotifyListener notifyListener;
    private final AliRtcEngine.AliRtcStats stats;

    /**
     * The engine's statistics object is kept as handed over.
     */
    StatsCallback(RtcNotifyListener notifyListener, AliRtcEngine.AliRtcStats stats) {
        this.notifyListener = notifyListener;
        this.stats = stats;
    }

    @Override
    public void invoke(PushCallback callback) {
        // The proxy is read when the callback runs, not when it was built, so delivery gets the
        // newest local statistics.
        RtcEngineProxy proxy = notifyListener.proxy;
        callback.onPushStatistics(stats, proxy.localAudioStats, proxy.localVideoStats);
    }
}
