package com.alivc.rtc;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixed live stream: the users in it and where, the output encoding and the background.
 */
public class AliRtcLiveTranscodingMixParam {
    public AliRtcEngine.AliRtcLiveTranscodingMediaProcessMode mediaProcessMode = AliRtcEngine.AliRtcLiveTranscodingMediaProcessMode.AliRtcLiveTranscodingNormal;
    public AliRtcEngine.AliRtcLiveTranscodingTaskProfile taskProfile;
    /** RGB, 0xRRGGBB. */
    public int backgroundColor = 0;
    public AliRtcEngine.AliRtcLiveTranscodingCropMode cropMode;
    public AliRtcLiveTranscodingEncodeParam encodeParam;
    public List<TranscodingUser> users = new ArrayList<>();

    public AliRtcLiveTranscodingMixParam() {
    }
}
