/*
 * Binds a TextureView to whatever SophonViewStatus is set on it and follows its SurfaceTexture
 * through one listener installed in the constructor. Availability and size changes are only
 * logged, and frame updates are ignored. On destruction, addDisplayWindow is cleared on the status
 * bound at that moment and the view is told it may release the texture. removeListener replaces
 * the listener with null, after which a destroyed texture leaves the status as it is.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.alivc.rtc.log.LogRouter;

import org.webrtc.model.SophonViewStatus;

/**
 * A TextureView render view. It follows its SurfaceTexture while bound, and unbinds its status
 * when the texture goes, so the engine stops drawing into it.
 */
public class SophonTextureView extends TextureView implements IVideoRenderSink {
    private volatile SophonViewStatus status;

    private final SurfaceTextureListener textureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogRouter.logInfo("SophonTextureView", "available " + width + "x" + height + " " + status);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogRouter.logInfo("SophonTextureView", "size changed " + width + "x" + height + " " + status);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogRouter.logInfo("SophonTextureView", "destroyed " + status);
            // The volatile field is read once, so a null set by another thread between the check
            // and the call can't reach setAddDisplayWindow.
            SophonViewStatus current = status;
            if (current != null) {
                current.setAddDisplayWindow(false);
            }
            // Returning true lets TextureView release the texture itself once this callback
            // returns, so nothing may render into it afterwards.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public SophonTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(textureListener);
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus status) {
        this.status = status;
    }

    @Override
    public void removeListener() {
        // A TextureView holds a single listener, so setting null removes this one and destruction
        // events stop reaching the status.
        setSurfaceTextureListener(null);
    }
}
