/*
 * Selects the video codec used for encoding: H.264 or H.265.
 */
package com.alivc.live.pusher;

/**
 * Video codec.
 */
public enum AlivcEncodeType {
    Encode_TYPE_H264,
    Encode_TYPE_H265
}
