/*
 * Decodes a user id string followed by an int that selects the offline reason.
 */
package com.alivc.rtc.internal;

import com.alivc.rtc.AliRtcEngine;

public class UserOfflineNotify extends ParcelReader {
    public String userId;
    public AliRtcEngine.AliRtcUserOfflineReason reason = AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineQuit;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        userId = popString16();
        int index = popInt();
        // The int is used as an ordinal: 0 picks the first constant, and out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        reason = AliRtcEngine.AliRtcUserOfflineReason.values()[index];
    }
}
