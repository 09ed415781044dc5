/*
 * Holds the render settings for one video view as public mutable fields with defaults, filled in
 * by the caller and then read as a plain value holder; toString prints most of them for logging.
 */
package com.alivc.rtc.internal;

import android.os.Build;
import android.view.View;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.Visible;

@Visible
public class AliRendererConfig {
    // 内部纹理信息
    public int textureId = 0;
    public int textureWidth = 0;
    public int textureHeight = 0;

    // 渲染窗口
    public View displayView = null;

    // 渲染信息
    public int renderId;
    public int width;
    public int height;
    // 渲染器（render）信息
    public int apiLevel = Build.VERSION.SDK_INT;
    /**
     * The mode fields hold plain ints: displayMode and mirrorMode use enum ordinals, so reordering
     * those enum constants changes the stored values, while rotationMode uses the enum's own
     * getValue.
     */
    public int displayMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto.ordinal();
    public int mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront.ordinal();
    public int rotationMode = AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0.getValue();
    public boolean flip = false;
    public long sharedContext = 0;
    public int backgroundColor = 0x00000000;
    // 使用surfaceTexture渲染
    public boolean renderToSurfaceTexture = false;

    public AliRendererConfig() {
    }

    @Override
    public String toString() {
        // Leaves out mirrorMode, rotationMode and renderToSurfaceTexture, so log lines built from
        // it do not show those three settings.
        return "AliRendererConfig{" +
                "textureId=" + textureId +
                ", textureWidth=" + textureWidth +
                ", textureHeight=" + textureHeight +
                ", displayView=" + displayView +
                ", renderId=" + renderId +
                ", width=" + width +
                ", height=" + height +
                ", apiLevel=" + apiLevel +
                ", displayMode=" + displayMode +
                ", flip=" + flip +
                ", sharedContext=" + sharedContext +
                ", backgroundColor=" + backgroundColor +
                '}';
    }
}
