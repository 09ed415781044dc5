package com.alivc.live.pusher;

/**
 * How the preview fills its view; the order follows the engine's render modes.
 */
public enum AlivcPreviewDisplayMode {
    /**
     * toRenderMode maps these by name, and AUTO is also its fallback.
     */
    ALIVC_LIVE_PUSHER_PREVIEW_AUTO,
    ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL,
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL,
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT
}
