package org.webrtc.model;

import android.view.View;

import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;

/**
 * What a render view is bound to: the user and track it shows, the canvas set for it and whether
 * it is added to the engine as a display window. The engine renders into a view only while it is
 * added.
 */
public class SophonViewStatus {
    /**
     * Weak, so a status kept by the engine never holds a view alive; get() returns null once the
     * view is collected.
     */
    public WeakReference<View> view;
    public AliRtcEngine.AliRtcVideoCanvas videoCanvas;
    public AliRtcEngine.AliRtcVideoTrack videoTrack;
    public String uid;
    /**
     * Volatile: the views' surface callbacks clear it from their own thread.
     */
    public volatile boolean addDisplayWindow;

    public SophonViewStatus() {
    }

    public void setVideoCanvas(AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        this.videoCanvas = videoCanvas;
    }

    public void setVideoTrack(AliRtcEngine.AliRtcVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAddDisplayWindow(boolean addDisplayWindow) {
        this.addDisplayWindow = addDisplayWindow;
    }

    @Override
    public String toString() {
        return "SophonViewStatus{uid=" + uid + ", track=" + videoTrack + ", added=" + addDisplayWindow + "}";
    }
}
