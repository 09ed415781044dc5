package com.alivc.rtc;

/**
 * A remote user as the engine knows them (filled by the engine), with the canvases the app set for
 * the user's camera and screen tracks.
 */
public class AliRtcRemoteUserInfo {
    public String userId = "";
    private AliRtcEngine.AliRtcVideoCanvas cameraCanvas;
    private AliRtcEngine.AliRtcVideoCanvas screenCanvas;

    public AliRtcEngine.AliRtcVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public void setCameraCanvas(AliRtcEngine.AliRtcVideoCanvas cameraCanvas) {
        this.cameraCanvas = cameraCanvas;
    }

    public AliRtcEngine.AliRtcVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }

    public void setScreenCanvas(AliRtcEngine.AliRtcVideoCanvas screenCanvas) {
        this.screenCanvas = screenCanvas;
    }

    @Override
    public String toString() {
        return "AliRtcRemoteUserInfo{userId=" + userId + ", cameraCanvas=" + cameraCanvas + ", screenCanvas=" + screenCanvas + "}";
    }
}
