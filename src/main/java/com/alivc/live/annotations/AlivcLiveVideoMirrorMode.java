package com.alivc.live.annotations;

/**
 * Which of preview and push are mirrored; the order follows the engine's pipeline modes.
 */
public enum AlivcLiveVideoMirrorMode {
    /**
     * Reordering shifts ordinals and picks another pipeline mode.
     */
    NO_MIRROR,
    BOTH_MIRROR,
    ONLY_PREVIEW_MIRROR,
    ONLY_PUSH_MIRROR
}
