/*
 * Decodes an index int and then four ints into a fresh encoder parameter object: width, height,
 * frame rate and bitrate, in that order.
 */
package com.alivc.rtc.internal;

import com.alivc.rtc.AliRtcEngine;

public class EncoderParamsParcel extends ParcelReader {
    public int index;
    public AliRtcEngine.AliRtcVideoExternalEncoderParameter encoderParams;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        index = popInt();
        // A new object per call leaves previously returned parameters untouched.
        encoderParams = new AliRtcEngine.AliRtcVideoExternalEncoderParameter();
        encoderParams.width = popInt();
        encoderParams.height = popInt();
        encoderParams.frame_rate = popInt();
        encoderParams.bitrate_bps = popInt();
    }
}
