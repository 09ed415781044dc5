package org.webrtc.ali;

/**
 * An EGL context with one surface, on EGL 1.4 (EglBase14) or EGL 1.0 (EglBase10).
 */
public abstract class EglBase {
    /** A context another EglBase may share. */
    public abstract static class Context {
    }

    /**
     * Key, value pairs ending in EGL_NONE; both bases choose their config with this list.
     */
    static final int[] CONFIG_RGBA = {
            0x3024, 8, // EGL_RED_SIZE
            0x3023, 8, // EGL_GREEN_SIZE
            0x3022, 8, // EGL_BLUE_SIZE
            0x3021, 8, // EGL_ALPHA_SIZE
            0x3040, 4, // EGL_RENDERABLE_TYPE: EGL_OPENGL_ES2_BIT
            0x3038};   // EGL_NONE

    /**
     * An EGL 1.4 base when the system has EGL 1.4 and the shared context (if any) is an EGL 1.4
     * one, else an EGL 1.0 base. Throws RuntimeException when EGL fails.
     */
    public static EglBase create(Context sharedContext) {
        // A shared context must be an EGL 1.4 one to get an EGL 1.4 base; every other case,
        // including an EGL 1.0 shared context, goes to EglBase10.
        if (EglBase14.isEGL14Supported() && (sharedContext == null || sharedContext instanceof EglBase14.Context)) {
            return new EglBase14((EglBase14.Context) sharedContext);
        }
        return new EglBase10((EglBase10.Context) sharedContext);
    }

    /** Creates a 1x1 pixel buffer surface, for a context that draws only into textures. */
    public abstract void createDummyPbufferSurface();

    public abstract void makeCurrent();

    public abstract void release();
}
