package com.alivc.rtc;

import java.util.List;

/**
 * One user's stream in a mixed live stream, its place and size, and the images shown with it.
 */
public class TranscodingUser {
    public String mUserId;
    public AliRtcEngine.AliRtcLiveTranscodingSourceType sourceType;
    public AliRtcEngine.AliRtcLiveTranscodingStreamType streamType;
    public int x;
    public int y;
    public int zOrder;
    public int width;
    public int height;
    public List<TranscodingImage> images;

    public String getUserId() {
        return mUserId;
    }
}
