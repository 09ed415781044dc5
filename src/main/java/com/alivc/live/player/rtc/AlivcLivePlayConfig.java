/*
 * Holds the display options of one played stream, with defaults of no mirroring, AUTO render mode
 * and no rotation.
 */
package com.alivc.live.player.rtc;

import com.alivc.live.player.annotations.AlivcLivePlayRenderMode;
import com.alivc.live.player.annotations.AlivcLivePlayRotationMode;

/**
 * How a remote stream is shown.
 */
public class AlivcLivePlayConfig {
    public boolean isMirror = false;
    public AlivcLivePlayRenderMode renderMode = AlivcLivePlayRenderMode.AUTO;
    public AlivcLivePlayRotationMode rotationMode = AlivcLivePlayRotationMode.ROTATION_0;
}
