package com.alivc.live.pusher;

/**
 * One user's stream in a mixed (transcoded) stream, and its region.
 */
public class AlivcLiveMixStream {
    /**
     * With the defaults, the region shows this user's camera with both audio and video.
     */
    public String userId;
    public AlivcLiveMixSourceType mixSourceType = AlivcLiveMixSourceType.SOURCE_CAMERA;
    public AlivcLiveMixStreamType mixStreamType = AlivcLiveMixStreamType.AUDIO_VIDEO;
    /**
     * The region this stream takes in the mixed picture.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;
    public String backgroundImageUrl;
}
