/*
 * Implements EglBase on android.opengl.EGL14, the path EglBase.create takes on API 17 or newer
 * when any share context is an EglBase14.Context. Each instance initializes the default display,
 * chooses one config from CONFIG_RGBA and creates a client-version-2 context;
 * createDummyPbufferSurface and then makeCurrent make it usable, and release drops both. The
 * static, synchronized prepareEglEnv can initialize the display before any instance exists and
 * records it in preparedDisplay.
 */
package org.webrtc.ali;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import org.webrtc.utils.AlivcLog;

/**
 * EglBase on android.opengl.EGL14.
 */
public class EglBase14 extends EglBase {
    private static final String TAG = "EglBase14";
    /**
     * Set only by a successful prepareEglEnv; the constructor gets its own display handle and does
     * not read this field.
     */
    private static EGLDisplay preparedDisplay;

    public static class Context extends EglBase.Context {
        /**
         * Public so callers can hand the raw EGL14 context on, for example as the share context of
         * a new EglBase14.
         */
        public final EGLContext egl14Context;

        public Context(EGLContext eglContext) {
            this.egl14Context = eglContext;
        }
    }

    private final EGLDisplay display;
    private final EGLConfig config;
    private EGLContext context;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public static boolean isEGL14Supported() {
        // android.opengl.EGL14 exists from API 17 (JELLY_BEAN_MR1) on, so older systems fall back
        // to EglBase10.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Initializes the default EGL display ahead of the first context, so that creating it later
     * does not pay for loading the driver. With reinit true a display prepared before is
     * initialized again.
     */
    public static synchronized void prepareEglEnv(boolean reinit) {
        // With reinit false a second call does nothing once a display is prepared; a failed
        // attempt leaves preparedDisplay null, so the next call tries again.
        if (!isEGL14Supported() || (preparedDisplay != null && !reinit)) {
            return;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to version[0] and the minor to version[1], which the log
        // below prints, e.g. "EGL 1.4".
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            AlivcLog.e(TAG, "prepareEglEnv: no EGL display");
            return;
        }
        preparedDisplay = display;
        AlivcLog.i(TAG, "prepareEglEnv: EGL " + version[0] + "." + version[1]);
    }

    EglBase14(Context sharedContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL14");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, CONFIG_RGBA, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("Unable to find an EGL14 config");
        }
        config = configs[0];
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext.egl14Context;
        // EGL_CONTEXT_CLIENT_VERSION 2.
        context = EGL14.eglCreateContext(display, config, shared, new int[]{0x3098, 2, EGL14.EGL_NONE}, 0);
        // EGL14 reports a failed creation as EGL_NO_CONTEXT, so that is the value tested.
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("Failed to create EGL14 context");
        }
    }

    public EGLContext getEglContext() {
        return context;
    }

    @Override
    public void createDummyPbufferSurface() {
        surface = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        if (surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("Failed to create EGL14 pbuffer surface");
        }
    }

    @Override
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void release() {
        // Unbinding first means the surface and context are destroyed now rather than when they
        // stop being current; resetting the fields keeps later calls from using the destroyed
        // handles.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
        EGL14.eglDestroyContext(display, context);
        context = EGL14.EGL_NO_CONTEXT;
    }
}
