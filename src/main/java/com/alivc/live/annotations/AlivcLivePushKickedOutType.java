package com.alivc.live.annotations;

/**
 * Why the server ended the push session; the codes are the engine's bye codes.
 */
public enum AlivcLivePushKickedOutType {
    /**
     * Codes are explicit, so order doesn't matter but codes must stay unique; UNKNOWN holds 0.
     */
    UNKNOWN(0),
    KICK_OFF(1),
    CHANNEL_DELETED(2),
    SESSION_RESTORED(3),
    EXPIRED(4),
    RECONNECT(5),
    BANNED(6);

    private final int code;

    AlivcLivePushKickedOutType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type of a bye code, {@link #UNKNOWN} for a code the engine doesn't document
     */
    public static AlivcLivePushKickedOutType fromCode(int code) {
        for (AlivcLivePushKickedOutType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any unlisted code, e.g. 7 or -1, gives UNKNOWN, never null.
        return UNKNOWN;
    }
}
