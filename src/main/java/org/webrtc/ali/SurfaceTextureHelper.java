package org.webrtc.ali;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import org.webrtc.utils.AlivcLog;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A SurfaceTexture on an OES texture of its own EGL context, run on its own thread. Each new frame
 * is latched and handed to the listener on that thread; the next one is handed on only after
 * returnTextureFrame().
 */
public class SurfaceTextureHelper {
    private static final String TAG = "SurfaceTextureHelper";

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final Handler handler;
    private final EglBase eglBase;
    private final SurfaceTexture surfaceTexture;
    private final int oesTextureId;
    private final ReentrantLock textureLock = new ReentrantLock();
    private OnTextureFrameAvailableListener listener;
    private boolean hasPendingTexture = false;
    private boolean isTextureInUse = false;
    private boolean isQuitting = false;

    /**
     * Starts a thread named threadName with an EGL context shared with sharedContext (may be
     * null). Returns null when EGL or the texture can't be set up.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // The constructor runs on the new thread, so the EGL context is current there, where every
        // later GL call of this helper runs.
        return ThreadUtils.invokeUninterruptibly(handler, () -> {
            try {
                return new SurfaceTextureHelper(sharedContext, handler);
            } catch (RuntimeException e) {
                AlivcLog.e(TAG, threadName + " create failure: " + e);
                // On failure the thread is quit so that it does not linger with nothing to serve.
                thread.quit();
                return null;
            }
        });
    }

    private SurfaceTextureHelper(EglBase.Context sharedContext, Handler handler) {
        this.handler = handler;
        eglBase = EglBase.create(sharedContext);
        try {
            eglBase.createDummyPbufferSurface();
            eglBase.makeCurrent();
        } catch (RuntimeException e) {
            // Releases EGL before rethrowing, so create() can quit the thread and return null.
            eglBase.release();
            throw e;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(oesTextureId);
        // The callback may come on another thread. Posting keeps every change to these flags on
        // the handler thread.
        surfaceTexture.setOnFrameAvailableListener(texture -> handler.post(() -> {
            hasPendingTexture = true;
            tryDeliverTextureFrame();
        }));
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Frames from now on go to the listener; a frame that is already waiting goes at once. */
    public void startListening(OnTextureFrameAvailableListener listener) {
        handler.post(() -> {
            this.listener = listener;
            tryDeliverTextureFrame();
        });
    }

    /** No frame reaches the listener after this returns. */
    public void stopListening() {
        ThreadUtils.invokeUninterruptibly(handler, () -> {
            listener = null;
            return null;
        });
    }

    /** The listener is done with the last frame; the next one may come. */
    public void returnTextureFrame() {
        handler.post(() -> {
            isTextureInUse = false;
            // dispose came while this frame was out, so release was left until now.
            if (isQuitting) {
                release();
            } else {
                tryDeliverTextureFrame();
            }
        });
    }

    /** Releases the texture, the EGL context and the thread, once the frame in use is returned. */
    public void dispose() {
        ThreadUtils.invokeUninterruptibly(handler, () -> {
            isQuitting = true;
            // With a frame still held by the listener, release waits for returnTextureFrame.
            if (!isTextureInUse) {
                release();
            }
            return null;
        });
    }

    /** Holds off latching a new frame while another context reads the texture. */
    public void lockBeforeUseTexture() {
        textureLock.lock();
    }

    public void unlockAfterUseTexture() {
        textureLock.unlock();
    }

    private void tryDeliverTextureFrame() {
        // Frames that arrive while one is in use collapse into one pending frame; updateTexImage
        // then latches the latest.
        if (isQuitting || !hasPendingTexture || isTextureInUse || listener == null) {
            return;
        }
        // Marked in use before the listener runs, so a frame arriving meanwhile only sets
        // hasPendingTexture.
        isTextureInUse = true;
        hasPendingTexture = false;
        // updateTexImage overwrites the texture, so it waits for any other context holding the
        // lock while it reads.
        textureLock.lock();
        try {
            surfaceTexture.updateTexImage();
        } finally {
            textureLock.unlock();
        }
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        listener.onTextureFrameAvailable(oesTextureId, transformMatrix, surfaceTexture.getTimestamp());
    }

    /**
     * Must run on the handler thread, where the EGL context is current. Quitting the looper ends
     * that thread.
     */
    private void release() {
        GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
        surfaceTexture.release();
        eglBase.release();
        handler.getLooper().quit();
    }
}
