/*
 * Binds a SurfaceView to whatever SophonViewStatus is set on it and follows the holder's surface
 * lifecycle through one callback added in the constructor. Creation and size changes are only
 * logged, with the status bound at that moment. On destruction, addDisplayWindow is cleared on the
 * status bound at that moment, so a status swapped in later is never touched. After removeListener
 * the holder no longer calls in, and a destroyed surface leaves the status as it is.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.rtc.log.LogRouter;

import org.webrtc.model.SophonViewStatus;

/**
 * A SurfaceView render view. It follows its surface while bound, and unbinds its status when the
 * surface goes, so the engine stops drawing into a surface that no longer exists.
 */
public class SophonSurfaceView extends SurfaceView implements IVideoRenderSink {
    private volatile SophonViewStatus status;

    /**
     * Kept in a field because removeCallback must receive the same instance that addCallback
     * registered.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogRouter.logInfo("SophonSurfaceView", "surfaceCreated " + status);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogRouter.logInfo("SophonSurfaceView", "surfaceChanged " + width + "x" + height + " " + status);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogRouter.logInfo("SophonSurfaceView", "surfaceDestroyed " + status);
            // The volatile field is read once, so a null set by another thread between the check
            // and the call can't reach setAddDisplayWindow.
            SophonViewStatus current = status;
            if (current != null) {
                current.setAddDisplayWindow(false);
            }
        }
    };

    public SophonSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(surfaceCallback);
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus status) {
        this.status = status;
    }

    @Override
    public void removeListener() {
        getHolder().removeCallback(surfaceCallback);
    }
}
