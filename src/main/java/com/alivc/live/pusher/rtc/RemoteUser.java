package com.alivc.live.pusher.rtc;

import com.alivc.rtc.AliRtcEngine;

/**
 * A remote user online in the channel, with the tracks and mute states last reported.
 */
class RemoteUser {
    String userId;
    String channelId;
    /**
     * Both tracks start as the No values until the engine reports a track.
     */
    AliRtcEngine.AliRtcAudioTrack audioTrack = AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo;
    AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
    boolean audioMuted = false;
    boolean videoMuted = false;
    boolean dataMuted = false;
    /**
     * Video starts enabled while every mute flag starts off.
     */
    boolean videoEnabled = true;

    @Override
    public String toString() {
        // dataMuted and videoEnabled are not part of the text.
        return "RemoteUser{" + userId + "@" + channelId + ", audio=" + audioTrack + ", video=" + videoTrack
                + ", audioMuted=" + audioMuted + ", videoMuted=" + videoMuted + "}";
    }
}
