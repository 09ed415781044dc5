/*
 * Forwards a SurfaceView's SurfaceHolder lifecycle callbacks to native code. setView registers
 * this object on the view's holder, and each create, change or destroy event caches the current
 * Surface and size and passes them to a native method along with the handle that native code
 * stored through setNative. mNativeLock guards the handle and is held for the whole notification,
 * so a setNative call cannot interleave with one; the getters read the cached surface and size
 * under the same lock. removeView unregisters the callback and clears the cached state.
 */
package com.alivc.rtc.internal;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.rtc.log.LogRouter;

public class AliRtcSurfaceHolder implements SurfaceHolder.Callback {
    private static final String TAG = "AliRtcSurfaceHolder";
    /**
     * Handle passed back as the first argument of every native notification; it stays 0 until
     * native code calls setNative.
     */
    private long mNative = 0;
    private final Object mNativeLock = new Object();
    private SurfaceView mView;
    private Surface mSurface;
    private int mWidth;
    private int mHeight;

    // called from jni native
    @SuppressWarnings("unused")
    private void setNative(long engine) {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] setNative " + engine);
        synchronized (mNativeLock) {
            mNative = engine;
        }
    }

    private native void nativeNotifySurfaceCreated(long engine, Surface surface);

    private native void nativeNotifySurfaceChanged(long engine, Surface surface, int width, int height);

    private native void nativeNotifySurfaceDestroyed(long engine, Surface surface);

    /**
     * Registers this object on the new view's holder, then clears the cached surface and size;
     * they are filled again by the view's next surfaceCreated and surfaceChanged callbacks.
     */
    void setView(SurfaceView view) {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] setView " + view);

        mView = view;

        if (mView != null) {
            mView.getHolder().addCallback(this);
        }

        mSurface = null;
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Unregisters from the view before dropping it, so later holder events no longer reach native
     * code.
     */
    void removeView() {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] removeView " + mView);

        if (mView != null) {
            mView.getHolder().removeCallback(this);
        }

        mView = null;

        mSurface = null;
        mWidth = 0;
        mHeight = 0;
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
    public void surfaceCreated(SurfaceHolder holder) {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] surfaceCreated ");

        synchronized (mNativeLock) {
            // Only the surface is cached here; width and height stay at their old values until
            // surfaceChanged, which Android calls at least once after surfaceCreated.
            mSurface = holder.getSurface();
            nativeNotifySurfaceCreated(mNative, mSurface);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] surfaceChanged " + width + "x" + height);

        synchronized (mNativeLock) {
            // Size and surface are updated and forwarded inside one locked block, so a getter
            // never sees the new size paired with an older surface.
            mWidth = width;
            mHeight = height;
            mSurface = holder.getSurface();

            nativeNotifySurfaceChanged(mNative, mSurface, mWidth, mHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogRouter.logInfo(TAG, "[AliRtcSurfaceHolder:" + this + "] surfaceDestroyed");

        synchronized (mNativeLock) {
            // The destroyed surface stays cached after this call; only setView or removeView clear
            // mSurface.
            mSurface = holder.getSurface();

            nativeNotifySurfaceDestroyed(mNative, mSurface);
        }
    }
}
