package com.alivc.live.pusher;

/**
 * Voice changer mode; the order follows the engine's modes.
 */
public enum AlivcLivePushAudioEffectVoiceChangeMode {
    /**
     * Append new modes only at the end; reordering would change which engine mode each ordinal
     * selects.
     */
    VOICE_CHANGE_OFF,
    VOICE_CHANGE_OLD_MAN,
    VOICE_CHANGE_BABY_BOY,
    VOICE_CHANGE_BABY_GIRL,
    VOICE_CHANGE_ROBOT,
    VOICE_CHANGE_DAIMO,
    VOICE_CHANGE_KTV,
    VOICE_CHANGE_ECHO,
    VOICE_CHANGE_DIALECT,
    VOICE_CHANGE_HOWL,
    VOICE_CHANGE_ELECTRONIC,
    VOICE_CHANGE_PHONOGRAPH
}
