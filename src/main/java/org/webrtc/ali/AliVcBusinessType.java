package org.webrtc.ali;

/**
 * The business the engine runs for; the engine passes its ordinal.
 */
public enum AliVcBusinessType {
    /**
     * Order matters because the engine passes the ordinal: kUnknown is 0 and kRTC is 1.
     */
    kUnknown,
    kRTC
}
