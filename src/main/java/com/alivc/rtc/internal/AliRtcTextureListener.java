/*
 * Forwards a TextureView's SurfaceTexture lifecycle to native code, mirroring the SurfaceView
 * holder but with one difference: this class wraps the SurfaceTexture in its own Surface and is
 * responsible for releasing it. setView installs this object as the view's listener; availability
 * sends a create and then a change notification, size changes send a change, and destruction
 * notifies native code before the wrapper Surface is released. Native calls carry the handle set
 * by native code through setNative and are made under mNativeLock, which the getters also use.
 */
package com.alivc.rtc.internal;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.alivc.rtc.log.LogRouter;

public class AliRtcTextureListener implements TextureView.SurfaceTextureListener {
    private static final String TAG = "AliRtcTextureListener";
    /**
     * Handle passed back to every native notification; it stays 0 until native code calls
     * setNative.
     */
    private long mNative = 0;
    private final Object mNativeLock = new Object();
    private TextureView mView;
    private Surface mSurface;
    private int mWidth;
    private int mHeight;

    // called from jni native
    @SuppressWarnings("unused")
    private void setNative(long param) {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] setNative " + param);
        synchronized (mNativeLock) {
            mNative = param;
        }
    }

    private native void nativeNotifySurfaceCreated(long param, Surface surface);

    private native void nativeNotifySurfaceChanged(long param, Surface surface, int width, int height);

    private native void nativeNotifySurfaceDestroyed(long param, Surface surface);

    /**
     * Any wrapper Surface left from an earlier view is released before the size is reset, so it
     * does not linger once the new view takes over.
     */
    void setView(TextureView view) {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] setView " + view);

        mView = view;
        if (mView != null) {
            mView.setSurfaceTextureListener(this);
        }

        releaseSurface();
        mWidth = 0;
        mHeight = 0;
    }

    void removeView() {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] removeView " + mView);

        if (mView != null) {
            mView.setSurfaceTextureListener(null);
        }
        mView = null;

        releaseSurface();
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Releases the Surface this class created and drops the reference; calling it again with no
     * surface does nothing.
     */
    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    Surface getSurface() {
        synchronized (mNativeLock) {
            return mSurface;
        }
    }

    int getWidth() {
        synchronized (mNativeLock) {
            return mWidth;
        }
    }

    int getHeight() {
        synchronized (mNativeLock) {
            return mHeight;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] onSurfaceTextureAvailable " + width + "x" + height);
        // An existing wrapper is reused, so repeated availability events do not create a second
        // Surface over the same texture.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }

        mWidth = width;
        mHeight = height;

        // TextureView reports its size together with availability, so native code gets a create
        // notification followed at once by a change carrying that size.
        synchronized (mNativeLock) {
            nativeNotifySurfaceCreated(mNative, mSurface);
            nativeNotifySurfaceChanged(mNative, mSurface, mWidth, mHeight);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] onSurfaceTextureSizeChanged " + width + "x" + height);

        // The size is stored before the lock is taken; only the native notification runs inside
        // it.
        mWidth = width;
        mHeight = height;

        synchronized (mNativeLock) {
            nativeNotifySurfaceChanged(mNative, mSurface, mWidth, mHeight);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogRouter.logInfo(TAG, "[AliRtcTextureListener:" + this + "] onSurfaceTextureDestroyed");

        synchronized (mNativeLock) {
            // Native code is told first so it can stop drawing before the wrapper Surface it was
            // given is released below.
            nativeNotifySurfaceDestroyed(mNative, mSurface);
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Returning true tells the TextureView to release the SurfaceTexture itself once this
        // method returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
