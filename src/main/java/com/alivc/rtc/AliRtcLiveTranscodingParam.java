package com.alivc.rtc;

/**
 * How a live stream is transcoded: one user's stream alone (singleParam) or several mixed
 * (mixParam), as mixMode says.
 */
public class AliRtcLiveTranscodingParam {
    public AliRtcEngine.AliRtcLiveTranscodingMixMode mixMode = AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingSINGLE;
    public AliRtcLiveTranscodingMixParam mixParam;
    public AliRtcLiveTranscodingSingleParam singleParam;

    public AliRtcLiveTranscodingParam() {
    }
}
