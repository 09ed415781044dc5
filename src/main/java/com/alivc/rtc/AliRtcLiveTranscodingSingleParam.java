package com.alivc.rtc;

/**
 * A live stream of one user's source and stream.
 */
public class AliRtcLiveTranscodingSingleParam {
    public AliRtcEngine.AliRtcLiveTranscodingSourceType sourceType;
    public AliRtcEngine.AliRtcLiveTranscodingStreamType streamType;
    public String userId;

    public AliRtcLiveTranscodingSingleParam() {
    }
}
