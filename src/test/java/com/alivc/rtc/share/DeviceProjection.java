/*
 * Serves as the binder behind a granted screen-capture permission. permissionResult wraps a new
 * instance in an Intent under the platform's EXTRA_MEDIA_PROJECTION key, so code under test can
 * build a MediaProjection from it. start succeeds once per instance and throws SecurityException
 * on later calls. stop sets the stopped flag that a test can read. The other methods give fixed
 * answers: audio and video can be projected, secure video cannot, and flags pass through
 * unchanged.
 */
package com.alivc.rtc.share;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;

/**
 * What the system's projection service hands an app that was allowed to capture the screen: the
 * permission result's intent carries this projection.
 */
class DeviceProjection extends IMediaProjection.Stub {
    boolean stopped = false;
    private boolean started = false;

    static Intent permissionResult() {
        Bundle extras = new Bundle();
        // Each call makes a new projection, so reusing one returned Intent reuses the same
        // instance, which has already been started.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new DeviceProjection());
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        // A permission result starts one projection; the system refuses to start it again.
        if (started) {
            throw new SecurityException("projection already started");
        }
        started = true;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        // The caller's flags come back unchanged, so a virtual display is made with exactly the
        // flags it asked for.
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
