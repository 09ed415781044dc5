/*
 * Puts the EGL10 API behind the EglBase contract. The constructor initializes the default display,
 * picks one config from CONFIG_RGBA and creates a context that may share objects with another
 * EGL10 context. A surface exists only after createDummyPbufferSurface, which must come before
 * makeCurrent; release removes the surface and then the context.
 */
package org.webrtc.ali;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EglBase on javax.microedition.khronos.egl.EGL10, for systems without EGL 1.4.
 */
public class EglBase10 extends EglBase {
    public static class Context extends EglBase.Context {
        /**
         * The raw EGL10 context another EglBase10 takes as its share context; EglBase.create casts
         * any non-EGL14 context to this type.
         */
        final EGLContext eglContext;

        public Context(EGLContext eglContext) {
            this.eglContext = eglContext;
        }
    }

    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private final EGLDisplay display;
    private final EGLConfig config;
    private EGLContext context;
    private EGLSurface surface = EGL10.EGL_NO_SURFACE;

    EglBase10(Context sharedContext) {
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize needs the version array, but its values are not read here.
        if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("Unable to initialize EGL10");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for, so count[0] of 0 means nothing matched CONFIG_RGBA and
        // configs[0] would be null.
        if (!egl.eglChooseConfig(display, CONFIG_RGBA, configs, 1, count) || count[0] == 0) {
            throw new RuntimeException("Unable to find an EGL10 config");
        }
        config = configs[0];
        EGLContext shared = sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext.eglContext;
        // The same attribute pair EglBase14 uses for client version 2, matching the ES2 renderable
        // bit in CONFIG_RGBA.
        context = egl.eglCreateContext(display, config, shared, new int[]{0x3098, 2, EGL10.EGL_NONE});
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("Failed to create EGL10 context");
        }
    }

    public EGLContext getEglContext() {
        return context;
    }

    @Override
    public void createDummyPbufferSurface() {
        surface = egl.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("Failed to create EGL10 pbuffer surface");
        }
    }

    @Override
    public void makeCurrent() {
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void release() {
        // Unbinding first lets the destroy calls take effect at once, since EGL defers destroying
        // a surface or context that is still current.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (surface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(display, surface);
            surface = EGL10.EGL_NO_SURFACE;
        }
        egl.eglDestroyContext(display, context);
        context = EGL10.EGL_NO_CONTEXT;
    }
}
