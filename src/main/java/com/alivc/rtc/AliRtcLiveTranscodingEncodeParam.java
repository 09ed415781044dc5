package com.alivc.rtc;

/**
 * The encoding of a mixed live stream. Bitrates are in kbps, the GOP in frames.
 */
public class AliRtcLiveTranscodingEncodeParam {
    public AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate audioSamplerate;
    public int audioChannels;
    public int audioBitrate;
    public int videoWidth;
    public int videoHeight;
    public int videoFramerate;
    public int videoBitrate;
    public int videoGop;
    public AliRtcEngine.AliRtcLiveTranscodingVideoCodec videoCodec;

    public AliRtcLiveTranscodingEncodeParam() {
    }
}
