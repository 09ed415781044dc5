package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import org.webrtc.model.SophonViewStatus;

/**
 * Stands for an app's SurfaceTexture where the engine wants a view: the engine renders into the
 * texture (the render config marks it renderToSurfaceTexture). Release() lets the texture go; the
 * app still owns and releases it.
 */
public class SophonSurfaceTextureFakeView extends View implements IVideoRenderSink {
    /**
     * Volatile so a Release() from any thread is seen by threads that read the texture.
     */
    private volatile SurfaceTexture surfaceTexture;
    private volatile SophonViewStatus status;

    public SophonSurfaceTextureFakeView(Context context, SurfaceTexture surfaceTexture) {
        super(context);
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void Release() {
        // Drops the reference only; the SurfaceTexture itself is not released.
        surfaceTexture = null;
        status = null;
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus status) {
        this.status = status;
    }

    @Override
    public void removeListener() {
        // No listener to remove, so unbinding drops texture and status.
        Release();
    }
}
