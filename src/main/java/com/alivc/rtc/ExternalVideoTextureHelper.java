/*
 * Feeds externally produced video frames for a camera track and a screen track into the native RTC
 * engine. Raw frames pass straight through; GPU textures are copied on a per-track HandlerThread
 * whose EGL context shares the producer's. setExternalVideoSource must run first with state true:
 * it fills the per-track statistics and, for texture input, starts the push thread. pushVideoFrame
 * then picks a path by handlerMode: a blocking copy into a cached texture handed over as a
 * texture, or a queued copy read back as RGBA bytes. Teardown releases drawers, EGL bases,
 * textures and threads, with every GL call running as a task on the owning push thread.
 */
package com.alivc.rtc;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;

import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase10;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.GlRectDrawer;
import org.webrtc.ali.ThreadUtils;
import com.alivc.rtc.log.LogRouter;

/**
 * One instance serves one engine handle; its public methods are called from the application side,
 * while GL work runs on the HandlerThreads named AliRTC_PUSH_CAMERA and AliRTC_PUSH_SCREEN.
 */
public class ExternalVideoTextureHelper {
    /**
     * Held weakly so this helper does not keep the engine alive; each native call first
     * dereferences it and skips the call when the engine is gone, leaving -1 where a result is
     * expected.
     */
    private final WeakReference<AliRtcEngineImpl> engineRef;
    /**
     * Native engine handle passed to every native call; the queued RGBA task refuses to draw or
     * push when it is 0.
     */
    private long engineHandle = 0;
    /**
     * Chooses in pushVideoFrame between the texture copy paths and passing the frame to the engine
     * unchanged; one flag serves both tracks, so the last apply call decides for either track.
     */
    private boolean useTexture = false;
    /**
     * Producer EGL contexts the current EGL bases were built on, kept per track and per EGL
     * flavor; contextMismatch compares each incoming frame against them to decide whether the
     * track's EGL base and drawer must be rebuilt.
     */
    public EGLContext cameraEglContext10 = null;
    public android.opengl.EGLContext cameraEglContext14 = null;
    public EGLContext screenEglContext10 = null;
    public android.opengl.EGLContext screenEglContext14 = null;
    /**
     * Created on the screen push thread with a dummy pbuffer surface and made current there, so
     * every screen GL call must run as a task on that thread.
     */
    private EglBase screenEglBase = null;
    /**
     * Track value passed to nativePushExternalRemoveEGLContext when the screen EGL base is
     * released.
     */
    private int screenTrackValue = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue();
    private EglBase cameraEglBase = null;
    /**
     * Track value passed to nativePushExternalRemoveEGLContext when the camera EGL base is
     * released.
     */
    private int cameraTrackValue = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue();
    /**
     * Drawers created together with each EGL base and released before it; a null drawer makes the
     * queued RGBA path reject frames for that track.
     */
    private GlRectDrawer screenDrawer = null;
    private GlRectDrawer cameraDrawer = null;
    /**
     * Created only for texture input by the apply methods; a null handler or thread means the
     * track has no push thread, and every GL task for that track is skipped.
     */
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private HandlerThread screenThread = null;
    private Handler screenHandler = null;
    private final boolean cameraHandled = false;
    private boolean needsExternalEnv = false;
    private final boolean keepCameraTexture = true;
    /**
     * Frames queued on the push thread by the RGBA path and not yet finished; incremented before
     * posting, decremented by the task on each exit, and capped at two.
     */
    private AtomicInteger cameraFrameInFlight = new AtomicInteger(0);
    private AtomicInteger screenFrameInFlight = new AtomicInteger(0);
    // Cached texture and framebuffer resources
    private int cameraTextureId = 0;
    private int cameraFramebuffer = 0;
    private int screenTextureId = 0;
    private int screenFramebuffer = 0;
    /**
     * Width and height the cached texture storage was last allocated with, index 0 width and index
     * 1 height; compared on each frame to decide whether to reallocate.
     */
    private final int[] cameraTextureSize = new int[2];
    private final int[] screenTextureSize = new int[2];
    /**
     * Fetched from the engine on the first handler-mode push for the track and locked around each
     * copy; teardown unlocks it once more and drops the reference.
     */
    private SurfaceTextureHelper cameraTextureHelper = null;
    private SurfaceTextureHelper screenTextureHelper = null;

    /**
     * Per-track counters for the periodic log written by pushVideoFrame; a window lasts
     * statIntervalMs, 10000 ms, and a lastStatTime of -1 means no window has started yet.
     */
    private class FrameStats {
        public boolean isFirstFrame;
        public long frameCount;
        public int statIntervalMs;
        public long lastStatTime;
        /**
         * Count, summed cost and largest cost in milliseconds of pushes in the current window that
         * took 50 ms or more.
         */
        public long slowFrameCount;
        public long slowFrameTotalCost;
        public long slowFrameMaxCost;

        private FrameStats() {
            this.isFirstFrame = true;
            this.frameCount = 0;
            this.statIntervalMs = 10000;
            this.lastStatTime = -1;
            this.slowFrameCount = 0;
            this.slowFrameTotalCost = 0;
            this.slowFrameMaxCost = 0;
        }
    }

    /**
     * Keyed by track value. An enable fills the camera, screen and both entries only when the map
     * is empty, and any disable clears it, so statistics are gathered only while the map is
     * populated.
     */
    private HashMap<Integer, FrameStats> trackStats = new HashMap<>();
    /**
     * Guards trackStats against setExternalVideoSource clearing or refilling it while a push
     * thread reads the first-frame flag.
     */
    private final Object statsLock = new Object();
    /**
     * Selects the handler-mode setup, push and teardown methods over the RGBA-path ones; read by
     * setExternalVideoSource, pushVideoFrame and destroyExternalEnv.
     */
    private boolean handlerMode = false;

    /**
     * Stores the engine weakly together with its native handle; no thread or GL resource exists
     * until setExternalVideoSource enables texture input.
     */
    public ExternalVideoTextureHelper(AliRtcEngineImpl aliRtcEngineImpl, long engineHandle) {
        this.engineRef = new WeakReference<>(aliRtcEngineImpl);
        this.engineHandle = engineHandle;
    }

    /**
     * Handler-mode setup and teardown for one track. State true records useTexture and, for
     * texture input, starts the track's push thread if none runs. State false runs the EGL10
     * teardown first when the EGL10 fallback was used. It then, on the push thread, deletes the
     * cached texture and framebuffer, releases drawer and EGL base and unlocks the
     * SurfaceTextureHelper, and finally clears pending messages and quits the thread.
     */
    private void applyTrackState(boolean state, boolean useTexture, AliRtcEngine.AliRtcVideoTrack track) {
        if (state) {
            this.useTexture = useTexture;
            if (useTexture) {
                // The else-if means one call starts at most the thread for the given track, and an
                // existing thread is reused rather than replaced.
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && this.cameraThread == null) {
                    this.cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                    this.cameraThread.start();
                    this.cameraHandler = new Handler(this.cameraThread.getLooper());
                    LogRouter.logInfo("AliRtcTextureHelper", "create camera push thread");
                } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && this.screenThread == null) {
                    this.screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                    this.screenThread.start();
                    this.screenHandler = new Handler(this.screenThread.getLooper());
                    LogRouter.logInfo("AliRtcTextureHelper", "create screen push thread");
                }
            }
            return;
        }
        // needsExternalEnv is set when a handler-mode push fell back to EGL10 and the queued RGBA
        // path; that path's teardown runs first and the flag is cleared for the next session.
        if (this.needsExternalEnv) {
            applyTrackStateSimple(state, useTexture, track);
            this.needsExternalEnv = false;
        }
        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            this.cameraTrackValue = track.getValue();
            // Captured locally so the blocking call uses the handler read here;
            // invokeUninterruptibly waits until the task has run on the push thread, so GL objects
            // are deleted with that thread's context current before the thread is quit below.
            final Handler cameraHandler = this.cameraHandler;
            if (cameraHandler != null && this.cameraThread != null) {
                ThreadUtils.invokeUninterruptibly(cameraHandler, new Callable<Void>() {
                    public Void call() {
                        if (ExternalVideoTextureHelper.this.cameraTextureId != 0) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.cameraFramebuffer}, 0);
                            GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.cameraTextureId}, 0);
                        }
                        ExternalVideoTextureHelper.this.cameraTextureId = 0;
                        ExternalVideoTextureHelper.this.cameraFramebuffer = 0;
                        if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                            ExternalVideoTextureHelper.this.cameraDrawer.release();
                            ExternalVideoTextureHelper.this.cameraDrawer = null;
                        }
                        if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                            AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                            if (engine != null) {
                                // The engine is asked to remove the track's EGL context before the
                                // EGL base that created it is released.
                                engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.cameraTrackValue, true);
                            }
                            ExternalVideoTextureHelper.this.cameraEglBase.release();
                            ExternalVideoTextureHelper.this.cameraEglBase = null;
                        }
                        if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                            try {
                                // Unlock failures are swallowed so teardown still reaches the null
                                // assignment and the thread shutdown.
                                ExternalVideoTextureHelper.this.cameraTextureHelper.unlockAfterUseTexture();
                            } catch (Exception unused) {
                            }
                            ExternalVideoTextureHelper.this.cameraTextureHelper = null;
                        }
                        LogRouter.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                        return null;
                    }
                });
            }
            // Pending messages are removed before quitting so no queued push runs after its
            // resources were freed; quitSafely is used from API 18 up, where it exists, and quit
            // below that.
            if (this.cameraHandler != null) {
                this.cameraHandler.removeCallbacksAndMessages(null);
                this.cameraHandler = null;
            }
            if (this.cameraThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this.cameraThread.quitSafely();
                } else {
                    this.cameraThread.quit();
                }
                this.cameraThread = null;
                LogRouter.logInfo("AliRtcTextureHelper", "destroy camera push thread");
            }
            // Clearing the stored EGL14 context makes the next EGL14 frame for this track compare
            // against null, mismatch and rebuild its EGL base.
            this.cameraEglContext14 = null;
        }
        // Same teardown as the camera block above, applied to the screen track's texture,
        // framebuffer, drawer, EGL base, helper and thread.
        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            this.screenTrackValue = track.getValue();
            final Handler screenHandler = this.screenHandler;
            if (screenHandler != null && this.screenThread != null) {
                ThreadUtils.invokeUninterruptibly(screenHandler, new Callable<Void>() {
                    public Void call() {
                        if (ExternalVideoTextureHelper.this.screenTextureId != 0) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.screenFramebuffer}, 0);
                            GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.screenTextureId}, 0);
                        }
                        ExternalVideoTextureHelper.this.screenTextureId = 0;
                        ExternalVideoTextureHelper.this.screenFramebuffer = 0;
                        if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                            ExternalVideoTextureHelper.this.screenDrawer.release();
                            ExternalVideoTextureHelper.this.screenDrawer = null;
                        }
                        if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                            AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                            if (engine != null) {
                                engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.screenTrackValue, true);
                            }
                            ExternalVideoTextureHelper.this.screenEglBase.release();
                            ExternalVideoTextureHelper.this.screenEglBase = null;
                        }
                        if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                            try {
                                ExternalVideoTextureHelper.this.screenTextureHelper.unlockAfterUseTexture();
                            } catch (Exception unused) {
                            }
                            ExternalVideoTextureHelper.this.screenTextureHelper = null;
                        }
                        LogRouter.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                        return null;
                    }
                });
            }
            if (this.screenHandler != null) {
                this.screenHandler.removeCallbacksAndMessages(null);
                this.screenHandler = null;
            }
            if (this.screenThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    this.screenThread.quitSafely();
                } else {
                    this.screenThread.quit();
                }
                this.screenThread = null;
                LogRouter.logInfo("AliRtcTextureHelper", "destroy screen push thread");
            }
            this.screenEglContext14 = null;
        }
    }

    /**
     * Setup and teardown for the queued RGBA path. With texture input it first resets the track's
     * in-flight counter to 0, so a count left from an earlier session cannot trip the drop limit
     * at once. State true then starts the push thread if missing. State false releases only the
     * drawer and EGL base on the push thread, since this path deletes its texture and framebuffer
     * after each frame, then quits the thread and clears both stored contexts.
     */
    private void applyTrackStateSimple(boolean state, boolean useTexture, AliRtcEngine.AliRtcVideoTrack track) {
        this.useTexture = useTexture;
        if (useTexture) {
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                this.cameraFrameInFlight.set(0);
                LogRouter.logInfo("AliRtcTextureHelper", "setExternalVideoSource reset camera count ");
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                this.screenFrameInFlight.set(0);
                LogRouter.logInfo("AliRtcTextureHelper", "setExternalVideoSource reset screen count ");
            }
        }
        if (state) {
            if (this.useTexture) {
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && this.cameraThread == null) {
                    this.cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                    this.cameraThread.start();
                    this.cameraHandler = new Handler(this.cameraThread.getLooper());
                    LogRouter.logInfo("AliRtcTextureHelper", "create camera push thread");
                } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && this.screenThread == null) {
                    this.screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                    this.screenThread.start();
                    this.screenHandler = new Handler(this.screenThread.getLooper());
                    LogRouter.logInfo("AliRtcTextureHelper", "create screen push thread");
                }
            }
        } else {
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                Handler cameraHandler = this.cameraHandler;
                if (cameraHandler != null && this.cameraThread != null) {
                    // Release errors are caught and logged inside the task so the blocking call
                    // returns normally and the thread is still quit below.
                    ThreadUtils.invokeUninterruptibly(cameraHandler, new Callable<Void>() {
                        public Void call() {
                            try {
                                if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                                    ExternalVideoTextureHelper.this.cameraDrawer.release();
                                    ExternalVideoTextureHelper.this.cameraDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                                    ExternalVideoTextureHelper.this.cameraEglBase.release();
                                    ExternalVideoTextureHelper.this.cameraEglBase = null;
                                }
                                LogRouter.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            } catch (RuntimeException e) {
                                LogRouter.logError("AliRtcTextureHelper", "camera release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    });
                }
                if (this.cameraHandler != null) {
                    this.cameraHandler.removeCallbacksAndMessages(null);
                    this.cameraHandler = null;
                }
                if (this.cameraThread != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        this.cameraThread.quitSafely();
                    } else {
                        this.cameraThread.quit();
                    }
                    this.cameraThread = null;
                    LogRouter.logInfo("AliRtcTextureHelper", "destroy camera push thread");
                }
                // Both the EGL10 and EGL14 contexts are cleared, so the next frame of either
                // flavor mismatches and rebuilds the EGL base.
                this.cameraEglContext10 = null;
                this.cameraEglContext14 = null;
            }
            // Screen counterpart of the camera teardown above, with the same order: release on the
            // push thread, drop pending messages, quit the thread, clear both contexts.
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                Handler screenHandler = this.screenHandler;
                if (screenHandler != null && this.screenThread != null) {
                    ThreadUtils.invokeUninterruptibly(screenHandler, new Callable<Void>() {
                        public Void call() {
                            try {
                                if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                                    ExternalVideoTextureHelper.this.screenDrawer.release();
                                    ExternalVideoTextureHelper.this.screenDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                                    ExternalVideoTextureHelper.this.screenEglBase.release();
                                    ExternalVideoTextureHelper.this.screenEglBase = null;
                                }
                                LogRouter.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            } catch (RuntimeException e) {
                                LogRouter.logError("AliRtcTextureHelper", "screen release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    });
                }
                if (this.screenHandler != null) {
                    this.screenHandler.removeCallbacksAndMessages(null);
                    this.screenHandler = null;
                }
                if (this.screenThread != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        this.screenThread.quitSafely();
                    } else {
                        this.screenThread.quit();
                    }
                    this.screenThread = null;
                }
                this.screenEglContext10 = null;
                this.screenEglContext14 = null;
            }
        }
    }

    /**
     * 1 when the frame's EGL context is not the one the track's EGL base was built on, else 0.
     * EGL14 contexts are compared by native handle, EGL10 contexts by reference.
     */
    private int contextMismatch(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track, boolean useEgl14) {
        boolean screen = track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
        if (!useEgl14) {
            return (screen ? this.screenEglContext10 : this.cameraEglContext10) == frame.eglContext10 ? 0 : 1;
        }
        android.opengl.EGLContext last = screen ? this.screenEglContext14 : this.cameraEglContext14;
        return last != null && last.getNativeHandle() == frame.eglContext14.getNativeHandle() ? 0 : 1;
    }

    /**
     * Handler-mode texture push. It validates the frame, picks EGL14 when the platform supports it
     * and the frame carries an EGL14 context, and otherwise falls back to the queued RGBA path
     * with EGL10. For EGL14 it rebuilds the track's EGL base and drawer when the producer context
     * changed, then runs pushTask on the track's push thread and blocks for it. The result is the
     * engine's return value, or -1 on any failure.
     */
    private int pushTextureFrameWithHandler(final AliRtcEngine.AliRtcRawDataFrame aliRtcRawDataFrame, final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        final Handler handler;
        try {
            final int textureId = aliRtcRawDataFrame.textureId;
            // A negative texture id or a frame with neither context is rejected at the end of the
            // method with -1; texture id 0 passes this check.
            if (textureId >= 0 && (aliRtcRawDataFrame.eglContext14 != null || aliRtcRawDataFrame.eglContext10 != null)) {
                final boolean useEgl14;
                if (EglBase14.isEGL14Supported() && aliRtcRawDataFrame.eglContext14 != null) {
                    useEgl14 = true;
                } else {
                    // The compound test reduces to eglContext10 being null: when eglContext10 is
                    // present one half is always false. A frame reaching here without a usable
                    // EGL14 context therefore passes only if it carries an EGL10 one.
                    if ((!EglBase14.isEGL14Supported() || aliRtcRawDataFrame.eglContext10 == null) && (EglBase14.isEGL14Supported() || aliRtcRawDataFrame.eglContext10 == null)) {
                        LogRouter.logError("AliRtcTextureHelper", "[API][EVF] fail, support egl with wrong params");
                        return -1;
                    }
                    useEgl14 = false;
                }
                // EGL10 frames are not copied by pushTask. The first one sets needsExternalEnv and
                // runs the RGBA-path setup, which resets the in-flight counter and starts the push
                // thread if missing; every EGL10 frame is then queued by pushTextureFrameAsync.
                if (!useEgl14) {
                    if (!this.needsExternalEnv) {
                        this.needsExternalEnv = true;
                        applyTrackStateSimple(true, true, aliRtcVideoTrack);
                    }
                    return pushTextureFrameAsync(aliRtcRawDataFrame, aliRtcVideoTrack);
                }
                boolean eglContextChanged = false;
                // useEgl14 is always true at this point, so the track's EGL14 context is compared
                // by native handle; wrapper objects for the same context may differ.
                final int contextMismatch = contextMismatch(aliRtcRawDataFrame, aliRtcVideoTrack, useEgl14);
                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && contextMismatch != 0) {
                    StringBuilder message = new StringBuilder().append("[EVF] last camera eglcontext:");
                    Object lastContext = this.cameraEglContext10;
                    if (useEgl14) {
                        lastContext = this.cameraEglContext14;
                    }
                    LogRouter.logInfo("AliRtcTextureHelper", message.append(lastContext).append(", new eglcontext:").append(useEgl14 ? aliRtcRawDataFrame.eglContext14 : aliRtcRawDataFrame.eglContext10).toString());
                    // The rebuild runs synchronously on the camera push thread so the new EGL base
                    // is current there before pushTask uses it. Without a thread the rebuild is
                    // skipped, and the push below also fails with -1 because cameraHandler is
                    // null.
                    handler = this.cameraHandler;
                    if (handler != null && this.cameraThread != null) {
                        ThreadUtils.invokeUninterruptibly(handler, new Callable<Void>() {
                            public Void call() {
                                // The cached copy targets were created under the old EGL base, so
                                // they are deleted and zeroed, making pushTask allocate new ones
                                // in the new context.
                                if (ExternalVideoTextureHelper.this.cameraTextureId != 0) {
                                    GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.cameraFramebuffer}, 0);
                                    GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.cameraTextureId}, 0);
                                }
                                ExternalVideoTextureHelper.this.cameraTextureId = 0;
                                ExternalVideoTextureHelper.this.cameraFramebuffer = 0;
                                if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                                    ExternalVideoTextureHelper.this.cameraDrawer.release();
                                    ExternalVideoTextureHelper.this.cameraDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                                    ExternalVideoTextureHelper.this.cameraEglBase.release();
                                    ExternalVideoTextureHelper.this.cameraEglBase = null;
                                }
                                if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                                    try {
                                        ExternalVideoTextureHelper.this.cameraTextureHelper.unlockAfterUseTexture();
                                    } catch (Exception unused) {
                                    }
                                    ExternalVideoTextureHelper.this.cameraTextureHelper = null;
                                }
                                if (useEgl14) {
                                    ExternalVideoTextureHelper.this.cameraEglContext14 = aliRtcRawDataFrame.eglContext14;
                                    ExternalVideoTextureHelper.this.cameraEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase14.Context(ExternalVideoTextureHelper.this.cameraEglContext14));
                                } else {
                                    ExternalVideoTextureHelper.this.cameraEglContext10 = aliRtcRawDataFrame.eglContext10;
                                    ExternalVideoTextureHelper.this.cameraEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase10.Context(aliRtcRawDataFrame.eglContext10));
                                }
                                ExternalVideoTextureHelper.this.cameraDrawer = new GlRectDrawer();
                                LogRouter.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                                return null;
                            }
                        });
                    }
                    // eglContextChanged is forwarded as the last argument of
                    // nativePushExternalVideoFrameWithTexture for this frame only; later frames
                    // with the same context pass false.
                    eglContextChanged = true;
                } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && contextMismatch != 0) {
                    StringBuilder message2 = new StringBuilder().append("[EVF] last screen eglcontext:");
                    Object lastContext2 = this.screenEglContext10;
                    if (useEgl14) {
                        lastContext2 = this.screenEglContext14;
                    }
                    LogRouter.logInfo("AliRtcTextureHelper", message2.append(lastContext2).append(", new eglcontext:").append(useEgl14 ? aliRtcRawDataFrame.eglContext14 : aliRtcRawDataFrame.eglContext10).toString());
                    handler = this.screenHandler;
                    if (handler != null && this.screenThread != null) {
                        ThreadUtils.invokeUninterruptibly(handler, new Callable<Void>() {
                            public Void call() {
                                if (ExternalVideoTextureHelper.this.screenTextureId != 0) {
                                    GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.screenFramebuffer}, 0);
                                    GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.screenTextureId}, 0);
                                }
                                ExternalVideoTextureHelper.this.screenTextureId = 0;
                                ExternalVideoTextureHelper.this.screenFramebuffer = 0;
                                if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                                    ExternalVideoTextureHelper.this.screenDrawer.release();
                                    ExternalVideoTextureHelper.this.screenDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                                    AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                                    if (engine != null) {
                                        engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.screenTrackValue, true);
                                    }
                                    ExternalVideoTextureHelper.this.screenEglBase.release();
                                    ExternalVideoTextureHelper.this.screenEglBase = null;
                                }
                                if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                                    try {
                                        ExternalVideoTextureHelper.this.screenTextureHelper.unlockAfterUseTexture();
                                    } catch (Exception unused) {
                                    }
                                    ExternalVideoTextureHelper.this.screenTextureHelper = null;
                                }
                                if (useEgl14) {
                                    ExternalVideoTextureHelper.this.screenEglContext14 = aliRtcRawDataFrame.eglContext14;
                                    ExternalVideoTextureHelper.this.screenEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase14.Context(ExternalVideoTextureHelper.this.screenEglContext14));
                                } else {
                                    ExternalVideoTextureHelper.this.screenEglContext10 = aliRtcRawDataFrame.eglContext10;
                                    ExternalVideoTextureHelper.this.screenEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase10.Context(aliRtcRawDataFrame.eglContext10));
                                }
                                ExternalVideoTextureHelper.this.screenDrawer = new GlRectDrawer();
                                LogRouter.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                                return null;
                            }
                        });
                    }
                    eglContextChanged = true;
                }
                // Copied into final locals so the anonymous Callable below can capture them.
                final boolean pushContextChanged = eglContextChanged;
                final AliRtcEngine.AliRtcVideoTrack pushTrack = aliRtcVideoTrack;
                final boolean pushWithEgl14 = useEgl14;
                // Copies the frame into an owned texture on the push thread and hands it to the engine.
                Callable<Integer> pushTask = new Callable<Integer>() {
                    public Integer call() throws Exception {
                        GlRectDrawer drawer;
                        int targetTextureId;
                        EglBase eglBase;
                        // Track resources are read into locals at the start of the task. pushTask
                        // runs on the same push thread that rebuilds or tears them down, and a
                        // Handler runs one task at a time, so they cannot change during the copy.
                        if (pushTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            drawer = ExternalVideoTextureHelper.this.screenDrawer;
                            targetTextureId = ExternalVideoTextureHelper.this.screenTextureId;
                            eglBase = ExternalVideoTextureHelper.this.screenEglBase;
                            try {
                                // The helper is fetched from the engine on first use, the screen
                                // branch passing 1 and the camera branch 0, and stays locked for
                                // the duration of the copy.
                                if (ExternalVideoTextureHelper.this.screenTextureHelper == null) {
                                    AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                                    if (engine != null) {
                                        ExternalVideoTextureHelper.this.screenTextureHelper = engine.nativeGetExternalSurfaceTextureHelper(ExternalVideoTextureHelper.this.engineHandle, 1);
                                    }
                                }
                                if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                                    ExternalVideoTextureHelper.this.screenTextureHelper.lockBeforeUseTexture();
                                }
                            } catch (Exception unused) {
                                if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                                    try {
                                        ExternalVideoTextureHelper.this.screenTextureHelper.unlockAfterUseTexture();
                                    } catch (Exception unused2) {
                                    }
                                    ExternalVideoTextureHelper.this.screenTextureHelper = null;
                                }
                            }
                        } else {
                            drawer = ExternalVideoTextureHelper.this.cameraDrawer;
                            targetTextureId = ExternalVideoTextureHelper.this.cameraTextureId;
                            eglBase = ExternalVideoTextureHelper.this.cameraEglBase;
                            try {
                                if (ExternalVideoTextureHelper.this.cameraTextureHelper == null) {
                                    AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                                    if (engine != null) {
                                        ExternalVideoTextureHelper.this.cameraTextureHelper = engine.nativeGetExternalSurfaceTextureHelper(ExternalVideoTextureHelper.this.engineHandle, 0);
                                    }
                                }
                                // Camera counterpart of the screen fetch-and-lock above; a failure
                                // here also prints the stack trace before dropping the helper.
                                if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                                    ExternalVideoTextureHelper.this.cameraTextureHelper.lockBeforeUseTexture();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                                    try {
                                        ExternalVideoTextureHelper.this.cameraTextureHelper.unlockAfterUseTexture();
                                    } catch (Exception unused3) {
                                    }
                                    ExternalVideoTextureHelper.this.cameraTextureHelper = null;
                                }
                            }
                        }
                        int width = aliRtcRawDataFrame.width;
                        int height = aliRtcRawDataFrame.height;
                        // Remember the currently bound framebuffer so it can be restored afterwards.
                        IntBuffer previousFramebuffer = IntBuffer.allocate(1);
                        // The binding is restored after drawing so whatever framebuffer was bound
                        // stays bound.
                        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer);
                        // The copy target is allocated at frame size and reused afterwards, its
                        // storage resized when the frame size changes; it is only recreated after a
                        // context change or teardown resets the id to 0.
                        int[] cachedSize = pushTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? ExternalVideoTextureHelper.this.screenTextureSize : ExternalVideoTextureHelper.this.cameraTextureSize;
                        // Example: the first 1280x720 frame after setup or a context change
                        // allocates 1280x720 RGBA storage, 3,686,400 bytes, attaches it to a new
                        // framebuffer that stays bound for drawing, and caches both ids.
                        if (targetTextureId == 0) {
                            int[] textures = new int[1];
                            GLES20.glGenTextures(1, textures, 0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                            // Passing null allocates storage without uploading pixels.
                            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                            int[] framebuffers = new int[1];
                            GLES20.glGenFramebuffers(1, framebuffers, 0);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
                            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0], 0);
                            int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                            // An incomplete framebuffer is deleted with its texture and the frame
                            // fails with -1 without caching anything.
                            if (glCheckFramebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                                Log.e("AliRtcTextureHelper", "glCheckFramebufferStatus, status = " + glCheckFramebufferStatus);
                                GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                                GLES20.glDeleteTextures(1, textures, 0);
                                return -1;
                            }
                            // Size and ids are cached only after the framebuffer proved complete,
                            // so a failed attempt leaves the id at 0 and the next frame retries
                            // the allocation.
                            cachedSize[0] = width;
                            cachedSize[1] = height;
                            if (pushTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                                ExternalVideoTextureHelper.this.screenTextureId = textures[0];
                                targetTextureId = ExternalVideoTextureHelper.this.screenTextureId;
                                ExternalVideoTextureHelper.this.screenFramebuffer = framebuffers[0];
                            } else {
                                ExternalVideoTextureHelper.this.cameraTextureId = textures[0];
                                targetTextureId = ExternalVideoTextureHelper.this.cameraTextureId;
                                ExternalVideoTextureHelper.this.cameraFramebuffer = framebuffers[0];
                            }
                        } else {
                            // Reuse path: the cached framebuffer is rebound and storage
                            // reallocated only on a size change. Example: a switch from 1280x720
                            // to 720x1280 reallocates once, and later 720x1280 frames skip it.
                            if (pushTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ExternalVideoTextureHelper.this.screenFramebuffer);
                            } else {
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ExternalVideoTextureHelper.this.cameraFramebuffer);
                            }
                            if (cachedSize[0] != width || cachedSize[1] != height) {
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
                                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                                cachedSize[0] = width;
                                cachedSize[1] = height;
                            }
                        }
                        // drawRgb samples the producer's 2D texture through its transform matrix
                        // into the bound framebuffer. glFinish waits for the draw to complete
                        // before the texture is handed on, and the previous binding is then
                        // restored.
                        drawer.drawRgb(aliRtcRawDataFrame.textureId, aliRtcRawDataFrame.transformMatrix, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, 0, 0, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height);
                        GLES20.glFinish();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer.get());
                        // Identity transform for the copied texture
                        float[] identityMatrix = new float[16];
                        identityMatrix[0] = 1.0f;
                        identityMatrix[1] = 0.0f;
                        identityMatrix[2] = 0.0f;
                        identityMatrix[3] = 0.0f;
                        identityMatrix[4] = 0.0f;
                        identityMatrix[5] = 1.0f;
                        identityMatrix[6] = 0.0f;
                        identityMatrix[7] = 0.0f;
                        identityMatrix[8] = 0.0f;
                        identityMatrix[9] = 0.0f;
                        identityMatrix[10] = 1.0f;
                        identityMatrix[11] = 0.0f;
                        identityMatrix[12] = 0.0f;
                        identityMatrix[13] = 0.0f;
                        identityMatrix[14] = 0.0f;
                        identityMatrix[15] = 1.0f;
                        // The transform was applied while drawing, so the out frame carries the
                        // identity matrix with the copy texture, frame size and full crop. It also
                        // carries this helper's own EGL context, cast to EglBase14 or EglBase10 by
                        // the flavor chosen earlier.
                        AliRtcEngine.AliRtcRawDataFrame outFrame = pushWithEgl14 ? new AliRtcEngine.AliRtcRawDataFrame(targetTextureId, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, identityMatrix, 0, 0, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, ((EglBase14) eglBase).getEglContext()) : new AliRtcEngine.AliRtcRawDataFrame(targetTextureId, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, identityMatrix, 0, 0, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, ((EglBase10) eglBase).getEglContext());
                        // Guarded by statsLock because this runs on the push thread while
                        // setExternalVideoSource may clear the map; isFirstFrame is still true
                        // here, since pushVideoFrame clears it only after this task returns.
                        synchronized (ExternalVideoTextureHelper.this.statsLock) {
                            if (ExternalVideoTextureHelper.this.trackStats.containsKey(Integer.valueOf(pushTrack.getValue())) && ExternalVideoTextureHelper.this.trackStats.get(Integer.valueOf(pushTrack.getValue())).isFirstFrame) {
                                LogRouter.logInfo("AliRtcTextureHelper", "[EVF] track:" + pushTrack + " first frame call nativePushExternalVideoFrame");
                            }
                        }
                        // The helper is unlocked after glFinish and before the native push, so its
                        // lock covers only the copy.
                        if (pushTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                                try {
                                    ExternalVideoTextureHelper.this.screenTextureHelper.unlockAfterUseTexture();
                                } catch (Exception unused4) {
                                }
                            }
                        } else if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                            try {
                                ExternalVideoTextureHelper.this.cameraTextureHelper.unlockAfterUseTexture();
                            } catch (Exception unused5) {
                            }
                        }
                        // With the engine collected the copied frame is discarded and the task
                        // reports -1.
                        AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                        if (engine != null) {
                            return engine.nativePushExternalVideoFrameWithTexture(ExternalVideoTextureHelper.this.engineHandle, outFrame, pushTrack.getValue(), pushContextChanged);
                        }
                        return -1;
                    }
                };
                // The caller blocks on the track's push thread for the task's result; a track
                // without a push thread gets -1.
                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    if (this.cameraHandler != null) {
                        return ThreadUtils.invokeUninterruptibly(this.cameraHandler, pushTask);
                    }
                }
                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    if (this.screenHandler != null) {
                        return ThreadUtils.invokeUninterruptibly(this.screenHandler, pushTask);
                    }
                }
                return -1;
            }
            LogRouter.logError("AliRtcTextureHelper", "[EVF], error textureId = " + aliRtcRawDataFrame.textureId + ", eglContext14=" + aliRtcRawDataFrame.eglContext14 + ", eglContext=10" + aliRtcRawDataFrame.eglContext10);
            return -1;
        } catch (Exception e) {
            LogRouter.logInfo("AliRtcTextureHelper", "[EVF], failed, " + e.getMessage());
            if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (this.screenTextureHelper != null) {
                    try {
                        this.screenTextureHelper.unlockAfterUseTexture();
                    } catch (Exception unused) {
                    }
                }
            } else if (this.cameraTextureHelper != null) {
                try {
                    this.cameraTextureHelper.unlockAfterUseTexture();
                } catch (Exception unused2) {
                }
            }
            return -1;
        }
    }

    /**
     * Queued RGBA texture push. It validates frame and EGL flavor, rebuilds the track's EGL base
     * and drawer on the push thread when the producer context changed, and requires both to exist.
     * It then limits queued frames and posts a task that draws the OES texture into a temporary
     * framebuffer, reads it back as RGBA bytes and pushes those. It returns 0 once queued or
     * dropped, -1 on validation or setup failure; the engine's own result is not reported.
     */
    private int pushTextureFrameAsync(final AliRtcEngine.AliRtcRawDataFrame aliRtcRawDataFrame, final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        final Handler handler;
        if (aliRtcRawDataFrame.textureId < 0 || (aliRtcRawDataFrame.eglContext14 == null && aliRtcRawDataFrame.eglContext10 == null)) {
            LogRouter.logError("AliRtcTextureHelper", "[EVF], error textureId = " + aliRtcRawDataFrame.textureId + ", eglContext14=" + aliRtcRawDataFrame.eglContext14 + ", eglContext=10" + aliRtcRawDataFrame.eglContext10);
            return -1;
        }
        try {
            final boolean useEgl14;
            if (EglBase14.isEGL14Supported() && aliRtcRawDataFrame.eglContext14 != null) {
                useEgl14 = true;
            } else {
                // Same check as on the handler path: it fails only when eglContext10 is null.
                if ((!EglBase14.isEGL14Supported() || aliRtcRawDataFrame.eglContext10 == null) && (EglBase14.isEGL14Supported() || aliRtcRawDataFrame.eglContext10 == null)) {
                    LogRouter.logError("AliRtcTextureHelper", "[API][EVF] fail, support egl with wrong params");
                    return -1;
                }
                useEgl14 = false;
            }
            // Starts true and is cleared when the track is not the screen or when the screen EGL
            // base and drawer both exist.
            boolean screenGlError = true;
            // Example: the first frame after setup finds the stored contexts null and mismatches,
            // so the EGL base and drawer are created here before any frame is posted.
            final int contextMismatch = contextMismatch(aliRtcRawDataFrame, aliRtcVideoTrack, useEgl14);
            if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && contextMismatch != 0) {
                StringBuilder message = new StringBuilder().append("[EVF] last camera eglcontext:");
                Object lastContext = this.cameraEglContext10;
                if (useEgl14) {
                    lastContext = this.cameraEglContext14;
                }
                LogRouter.logInfo("AliRtcTextureHelper", message.append(lastContext).append(", new eglcontext:").append(useEgl14 ? aliRtcRawDataFrame.eglContext14 : aliRtcRawDataFrame.eglContext10).toString());
                handler = this.cameraHandler;
                if (handler != null && this.cameraThread != null) {
                    // No cached texture is touched, because this path creates and deletes its
                    // texture per frame. A failure part-way is logged and can leave the EGL base
                    // or drawer null, which the checks below turn into -1.
                    Callable<Void> recreateCameraEgl = new Callable<Void>() {
                        public Void call() {
                            try {
                                if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                                    ExternalVideoTextureHelper.this.cameraDrawer.release();
                                    ExternalVideoTextureHelper.this.cameraDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                                    ExternalVideoTextureHelper.this.cameraEglBase.release();
                                    ExternalVideoTextureHelper.this.cameraEglBase = null;
                                }
                                if (useEgl14) {
                                    ExternalVideoTextureHelper.this.cameraEglContext14 = aliRtcRawDataFrame.eglContext14;
                                    ExternalVideoTextureHelper.this.cameraEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase14.Context(ExternalVideoTextureHelper.this.cameraEglContext14));
                                } else {
                                    ExternalVideoTextureHelper.this.cameraEglContext10 = aliRtcRawDataFrame.eglContext10;
                                    ExternalVideoTextureHelper.this.cameraEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase10.Context(aliRtcRawDataFrame.eglContext10));
                                }
                                ExternalVideoTextureHelper.this.cameraDrawer = new GlRectDrawer();
                                LogRouter.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            } catch (RuntimeException e) {
                                LogRouter.logError("AliRtcTextureHelper", "camera release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    };
                    ThreadUtils.invokeUninterruptibly(handler, recreateCameraEgl);
                }
            } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && contextMismatch != 0) {
                StringBuilder message2 = new StringBuilder().append("[EVF] last screen eglcontext:");
                Object lastContext2 = this.screenEglContext10;
                if (useEgl14) {
                    lastContext2 = this.screenEglContext14;
                }
                LogRouter.logInfo("AliRtcTextureHelper", message2.append(lastContext2).append(", new eglcontext:").append(useEgl14 ? aliRtcRawDataFrame.eglContext14 : aliRtcRawDataFrame.eglContext10).toString());
                handler = this.screenHandler;
                if (handler != null && this.screenThread != null) {
                    Callable<Void> recreateScreenEgl = new Callable<Void>() {
                        public Void call() {
                            try {
                                if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                                    ExternalVideoTextureHelper.this.screenDrawer.release();
                                    ExternalVideoTextureHelper.this.screenDrawer = null;
                                }
                                if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                                    ExternalVideoTextureHelper.this.screenEglBase.release();
                                    ExternalVideoTextureHelper.this.screenEglBase = null;
                                }
                                if (useEgl14) {
                                    ExternalVideoTextureHelper.this.screenEglContext14 = aliRtcRawDataFrame.eglContext14;
                                    ExternalVideoTextureHelper.this.screenEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase14.Context(ExternalVideoTextureHelper.this.screenEglContext14));
                                } else {
                                    ExternalVideoTextureHelper.this.screenEglContext10 = aliRtcRawDataFrame.eglContext10;
                                    ExternalVideoTextureHelper.this.screenEglBase = ExternalVideoTextureHelper.this.createEglBase(new EglBase10.Context(aliRtcRawDataFrame.eglContext10));
                                }
                                ExternalVideoTextureHelper.this.screenDrawer = new GlRectDrawer();
                                LogRouter.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            } catch (RuntimeException e) {
                                LogRouter.logError("AliRtcTextureHelper", "screen release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    };
                    ThreadUtils.invokeUninterruptibly(handler, recreateScreenEgl);
                }
            }
            // Both checks require the track's EGL base and drawer; a track without a push thread
            // never gets them, so its frames end here with -1.
            if (aliRtcVideoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen || (this.screenEglBase != null && this.screenDrawer != null)) {
                screenGlError = false;
            }
            if (screenGlError) {
                LogRouter.logError("AliRtcTextureHelper", "[API][EVF] screen gl error");
                return -1;
            } else if (aliRtcVideoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera || (this.cameraEglBase != null && this.cameraDrawer != null)) {
                Handler pushHandler = null;
                // At most two frames may be queued per track; further frames are dropped.
                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    pushHandler = this.cameraHandler;
                    // Example: with two frames queued the counter is 2; a third call raises it to
                    // 3, is dropped with a return of 0 and restores 2, so a drop looks like
                    // success to the caller.
                    if (this.cameraFrameInFlight.incrementAndGet() > 2) {
                        LogRouter.logError("AliRtcTextureHelper", "[EVF] drop camera frames ");
                        this.cameraFrameInFlight.decrementAndGet();
                        return 0;
                    }
                } else {
                    Handler screenPushHandler = this.screenHandler;
                    if (this.screenFrameInFlight.incrementAndGet() > 2) {
                        LogRouter.logError("AliRtcTextureHelper", "[EVF] drop screen frames ");
                        this.screenFrameInFlight.decrementAndGet();
                        return 0;
                    }
                    pushHandler = screenPushHandler;
                }
                // After posting, the task itself decrements the counter on each exit: zero handle,
                // incomplete framebuffer, normal completion, or any exception or throwable.
                ThreadUtils.post(pushHandler, new Runnable() {
                    public void run() {
                        try {
                            // With a zero handle nothing is drawn or pushed; the count is released
                            // and the task ends.
                            if (ExternalVideoTextureHelper.this.engineHandle == 0) {
                                LogRouter.logError("AliRtcTextureHelper", "[EVF] error mRtcEngineHandler null");
                                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                                    ExternalVideoTextureHelper.this.cameraFrameInFlight.decrementAndGet();
                                    return;
                                } else {
                                    ExternalVideoTextureHelper.this.screenFrameInFlight.decrementAndGet();
                                    return;
                                }
                            } else {
                                SystemClock.elapsedRealtime();
                                int width = aliRtcRawDataFrame.width;
                                int height = aliRtcRawDataFrame.height;
                                // Remember the currently bound framebuffer so it can be restored afterwards.
                                IntBuffer previousFramebuffer = IntBuffer.allocate(1);
                                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer);
                                // A fresh RGBA texture and framebuffer are made for each frame and
                                // deleted after readback, so nothing is cached across frames on
                                // this path.
                                int[] textures = new int[1];
                                GLES20.glGenTextures(1, textures, 0);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                                int[] framebuffers = new int[1];
                                GLES20.glGenFramebuffers(1, framebuffers, 0);
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
                                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0], 0);
                                int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                                // An incomplete framebuffer skips the frame: both objects are
                                // deleted and nothing is pushed, but the count is still released
                                // below.
                                if (glCheckFramebufferStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                                    LogRouter.logError("AliRtcTextureHelper", "glCheckFramebufferStatus, status = " + glCheckFramebufferStatus);
                                    GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                                    GLES20.glDeleteTextures(1, textures, 0);
                                } else {
                                    // Readback buffer of 4 bytes per pixel; a 1280x720 frame needs
                                    // 3,686,400 bytes.
                                    ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                                    if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                                        // drawOes samples the producer texture as an external OES
                                        // texture through its transform matrix, whereas the
                                        // handler path draws it with drawRgb as a 2D texture.
                                        ExternalVideoTextureHelper.this.screenDrawer.drawOes(aliRtcRawDataFrame.textureId, aliRtcRawDataFrame.transformMatrix, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, 0, 0, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height);
                                    } else {
                                        ExternalVideoTextureHelper.this.cameraDrawer.drawOes(aliRtcRawDataFrame.textureId, aliRtcRawDataFrame.transformMatrix, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, 0, 0, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height);
                                    }
                                    // glReadPixels copies the drawn framebuffer into the buffer;
                                    // the loop then drains and logs each pending GL error until
                                    // glGetError returns 0, GL_NO_ERROR.
                                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                                    while (true) {
                                        int glGetError = GLES20.glGetError();
                                        if (glGetError == 0) {
                                            break;
                                        }
                                        Log.e("MyGLRenderer", "glGetError 1: ".concat(String.valueOf(glGetError)));
                                    }
                                    // The buffer position goes back to 0 before the bytes are
                                    // handed on; the binding is restored and the temporary objects
                                    // deleted before the push.
                                    pixels.rewind();
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer.get());
                                    GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                                    GLES20.glDeleteTextures(1, textures, 0);
                                    // The int array holds width*4 followed by two zeros, the byte
                                    // length of one RGBA row, e.g. 5120 for a 1280-wide frame;
                                    // rotation is kept from the producer frame and the buffer
                                    // capacity gives the data length.
                                    AliRtcEngine.AliRtcRawDataFrame rgbaFrame = new AliRtcEngine.AliRtcRawDataFrame(pixels.array(), AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA, aliRtcRawDataFrame.width, aliRtcRawDataFrame.height, new int[]{aliRtcRawDataFrame.width * 4, 0, 0}, aliRtcRawDataFrame.rotation, pixels.capacity());
                                    SystemClock.elapsedRealtime();
                                    synchronized (ExternalVideoTextureHelper.this.statsLock) {
                                        if (ExternalVideoTextureHelper.this.trackStats.containsKey(Integer.valueOf(aliRtcVideoTrack.getValue())) && ExternalVideoTextureHelper.this.trackStats.get(Integer.valueOf(aliRtcVideoTrack.getValue())).isFirstFrame) {
                                            LogRouter.logInfo("AliRtcTextureHelper", "[EVF] track:" + aliRtcVideoTrack + " first frame call nativePushExternalVideoFrame");
                                        }
                                    }
                                    // The native result is not checked; the task needs only the
                                    // engine to still be alive.
                                    AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                                    if (engine != null) {
                                        engine.nativePushExternalVideoFrame(ExternalVideoTextureHelper.this.engineHandle, rgbaFrame, aliRtcVideoTrack.getValue());
                                    }
                                }
                                // Released after a successful push or a skipped frame alike, so
                                // the counter reflects only frames still queued.
                                if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                                    ExternalVideoTextureHelper.this.cameraFrameInFlight.decrementAndGet();
                                } else {
                                    ExternalVideoTextureHelper.this.screenFrameInFlight.decrementAndGet();
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions are logged and release the count so a failing frame does
                            // not permanently occupy one of the two queue slots.
                            LogRouter.logError("AliRtcTextureHelper", "[EVF], exception:" + e.getMessage());
                            if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                                ExternalVideoTextureHelper.this.cameraFrameInFlight.decrementAndGet();
                            } else {
                                ExternalVideoTextureHelper.this.screenFrameInFlight.decrementAndGet();
                            }
                        } catch (Throwable th) {
                            if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                                ExternalVideoTextureHelper.this.cameraFrameInFlight.decrementAndGet();
                            } else {
                                ExternalVideoTextureHelper.this.screenFrameInFlight.decrementAndGet();
                            }
                            // Other throwables release the count the same way and are then
                            // rethrown.
                            throw th;
                        }
                    }
                });
                return 0;
            } else {
                LogRouter.logError("AliRtcTextureHelper", "[API][EVF] camera gl error");
                return -1;
            }
        } catch (RuntimeException e) {
            LogRouter.logError("AliRtcTextureHelper", "[EVF], failed, " + e.getMessage());
            return -1;
        }
    }

    /**
     * Creates an EGL base sharing the given producer context, backs it with a dummy pbuffer
     * surface and makes it current on the calling thread. Callers run it on the track's push
     * thread, so later GL calls there use this context and can sample the producer's textures.
     */
    private EglBase createEglBase(EglBase.Context context) {
        EglBase create = EglBase.create(context);
        create.createDummyPbufferSurface();
        create.makeCurrent();
        return create;
    }

    /**
     * Handler-mode teardown of both tracks, camera fully before screen. It first runs the
     * RGBA-path teardown if the EGL10 fallback was used. Then, on each push thread, it deletes the
     * cached texture and framebuffer, removes the engine's context and releases drawer and EGL
     * base, and unlocks the helper. Finally it drops pending messages and quits the thread.
     */
    private void destroyExternalEnvHandler() {
        LogRouter.logInfo("AliRtcTextureHelper", "destroyExternalEnv");
        if (this.needsExternalEnv) {
            // destroyExternalEnvSync quits both threads and nulls both handlers, so when it runs
            // the blocks below find no thread to run on.
            destroyExternalEnvSync();
            this.needsExternalEnv = false;
        }
        final Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null && this.cameraThread != null) {
            ThreadUtils.invokeUninterruptibly(cameraHandler, new Callable<Void>() {
                public Void call() {
                    if (ExternalVideoTextureHelper.this.cameraTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.cameraFramebuffer}, 0);
                        GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.cameraTextureId}, 0);
                    }
                    ExternalVideoTextureHelper.this.cameraTextureId = 0;
                    ExternalVideoTextureHelper.this.cameraFramebuffer = 0;
                    if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                        ExternalVideoTextureHelper.this.cameraDrawer.release();
                        ExternalVideoTextureHelper.this.cameraDrawer = null;
                        LogRouter.logInfo("AliRtcTextureHelper", "destroy camera drawer");
                    }
                    if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                        AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                        if (engine != null) {
                            engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.cameraTrackValue, true);
                        }
                        ExternalVideoTextureHelper.this.cameraEglBase.release();
                        ExternalVideoTextureHelper.this.cameraEglBase = null;
                        LogRouter.logInfo("AliRtcTextureHelper", "destroy camera egl");
                    }
                    if (ExternalVideoTextureHelper.this.cameraTextureHelper != null) {
                        try {
                            ExternalVideoTextureHelper.this.cameraTextureHelper.unlockAfterUseTexture();
                        } catch (Exception unused) {
                        }
                        ExternalVideoTextureHelper.this.cameraTextureHelper = null;
                    }
                    return null;
                }
            });
        }
        if (this.cameraHandler != null) {
            this.cameraHandler.removeCallbacksAndMessages(null);
            this.cameraHandler = null;
        }
        if (this.cameraThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.cameraThread.quitSafely();
            } else {
                this.cameraThread.quit();
            }
            this.cameraThread = null;
            LogRouter.logInfo("AliRtcTextureHelper", "destroy camera push thread");
        }
        // Clearing the stored EGL14 context makes the next EGL14 camera frame mismatch and rebuild
        // its EGL base.
        this.cameraEglContext14 = null;
        final Handler screenHandler = this.screenHandler;
        if (screenHandler != null && this.screenThread != null) {
            // Screen counterpart of the camera release above, run synchronously on the screen push
            // thread before it is quit.
            ThreadUtils.invokeUninterruptibly(screenHandler, new Callable<Void>() {
                public Void call() {
                    if (ExternalVideoTextureHelper.this.screenTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{ExternalVideoTextureHelper.this.screenFramebuffer}, 0);
                        GLES20.glDeleteTextures(1, new int[]{ExternalVideoTextureHelper.this.screenTextureId}, 0);
                    }
                    ExternalVideoTextureHelper.this.screenTextureId = 0;
                    ExternalVideoTextureHelper.this.screenFramebuffer = 0;
                    if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                        ExternalVideoTextureHelper.this.screenDrawer.release();
                        ExternalVideoTextureHelper.this.screenDrawer = null;
                        LogRouter.logInfo("AliRtcTextureHelper", "destroy screen drawer");
                    }
                    if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                        AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                        if (engine != null) {
                            engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.screenTrackValue, true);
                        }
                        ExternalVideoTextureHelper.this.screenEglBase.release();
                        ExternalVideoTextureHelper.this.screenEglBase = null;
                        LogRouter.logInfo("AliRtcTextureHelper", "destroy screen egl");
                    }
                    if (ExternalVideoTextureHelper.this.screenTextureHelper != null) {
                        try {
                            ExternalVideoTextureHelper.this.screenTextureHelper.unlockAfterUseTexture();
                        } catch (Exception unused) {
                        }
                        ExternalVideoTextureHelper.this.screenTextureHelper = null;
                    }
                    return null;
                }
            });
        }
        if (this.screenHandler != null) {
            this.screenHandler.removeCallbacksAndMessages(null);
            this.screenHandler = null;
        }
        if (this.screenThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.screenThread.quitSafely();
            } else {
                this.screenThread.quit();
            }
            this.screenThread = null;
            LogRouter.logInfo("AliRtcTextureHelper", "destroy screen push thread");
        }
        this.screenEglContext14 = null;
    }

    /**
     * RGBA-path teardown of both tracks. On each push thread it removes the engine's EGL context
     * and releases drawer and EGL base, logging a RuntimeException so the thread is still quit. It
     * then clears pending messages, quits the thread and clears both stored contexts. It touches
     * no cached texture or SurfaceTextureHelper, which this path does not create.
     */
    private void destroyExternalEnvSync() {
        LogRouter.logInfo("AliRtcTextureHelper", "destroyExternalEnv");
        Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null && this.cameraThread != null) {
            ThreadUtils.invokeUninterruptibly(cameraHandler, new Callable<Void>() {
                public Void call() {
                    try {
                        if (ExternalVideoTextureHelper.this.cameraDrawer != null) {
                            ExternalVideoTextureHelper.this.cameraDrawer.release();
                            ExternalVideoTextureHelper.this.cameraDrawer = null;
                            LogRouter.logInfo("AliRtcTextureHelper", "destroy camera drawer");
                        }
                        if (ExternalVideoTextureHelper.this.cameraEglBase != null) {
                            AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                            if (engine != null) {
                                engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.cameraTrackValue, true);
                            }
                            ExternalVideoTextureHelper.this.cameraEglBase.release();
                            ExternalVideoTextureHelper.this.cameraEglBase = null;
                            LogRouter.logInfo("AliRtcTextureHelper", "destroy camera egl");
                        }
                    } catch (RuntimeException e) {
                        LogRouter.logError("AliRtcTextureHelper", "camera release failure:" + e.getMessage());
                    }
                    return null;
                }
            });
        }
        if (this.cameraHandler != null) {
            // Pending frame tasks are removed before quitting; their in-flight counts are not
            // released here, and the next applyTrackStateSimple call with texture input resets
            // them to 0.
            this.cameraHandler.removeCallbacksAndMessages(null);
            this.cameraHandler = null;
        }
        if (this.cameraThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.cameraThread.quitSafely();
            } else {
                this.cameraThread.quit();
            }
            this.cameraThread = null;
            LogRouter.logInfo("AliRtcTextureHelper", "destroy camera push thread");
        }
        this.cameraEglContext10 = null;
        this.cameraEglContext14 = null;
        Handler screenHandler = this.screenHandler;
        if (screenHandler != null && this.screenThread != null) {
            ThreadUtils.invokeUninterruptibly(screenHandler, new Callable<Void>() {
                public Void call() {
                    try {
                        if (ExternalVideoTextureHelper.this.screenDrawer != null) {
                            ExternalVideoTextureHelper.this.screenDrawer.release();
                            ExternalVideoTextureHelper.this.screenDrawer = null;
                            LogRouter.logInfo("AliRtcTextureHelper", "destroy screen drawer");
                        }
                        if (ExternalVideoTextureHelper.this.screenEglBase != null) {
                            AliRtcEngineImpl engine = ExternalVideoTextureHelper.this.engineRef.get();
                            if (engine != null) {
                                engine.nativePushExternalRemoveEGLContext(ExternalVideoTextureHelper.this.engineHandle, ExternalVideoTextureHelper.this.screenTrackValue, true);
                            }
                            ExternalVideoTextureHelper.this.screenEglBase.release();
                            ExternalVideoTextureHelper.this.screenEglBase = null;
                            LogRouter.logInfo("AliRtcTextureHelper", "destroy screen egl");
                        }
                    } catch (RuntimeException e) {
                        LogRouter.logError("AliRtcTextureHelper", "screen release failure:" + e.getMessage());
                    }
                    return null;
                }
            });
        }
        if (this.screenHandler != null) {
            this.screenHandler.removeCallbacksAndMessages(null);
            this.screenHandler = null;
        }
        if (this.screenThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.screenThread.quitSafely();
            } else {
                this.screenThread.quit();
            }
            this.screenThread = null;
            LogRouter.logInfo("AliRtcTextureHelper", "destroy screen push thread");
        }
        this.screenEglContext10 = null;
        this.screenEglContext14 = null;
    }

    /**
     * Chooses handler-mode or RGBA-path methods for later setup, push and teardown; set it before
     * setExternalVideoSource so the setup and the teardown that run belong to the same path.
     */
    public void setHandlerMode(boolean enabled) {
        this.handlerMode = enabled;
    }

    /**
     * Enables or disables external input for one track. Only camera or screen with texture input
     * get thread setup or teardown; other tracks are logged and ignored, and with raw input only
     * the statistics change.
     */
    public void setExternalVideoSource(boolean state, boolean useTexture, AliRtcEngine.AliRtcVideoTrack track) {
        synchronized (this.statsLock) {
            // Example: enable camera, then disable screen; the map is cleared, so camera frames
            // gather no statistics until the next enable finds the map empty and refills it.
            if (!state) {
                this.trackStats.clear();
            } else if (this.trackStats.isEmpty()) {
                this.trackStats.put(Integer.valueOf(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()), new FrameStats());
                this.trackStats.put(Integer.valueOf(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()), new FrameStats());
                this.trackStats.put(Integer.valueOf(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue()), new FrameStats());
            }
        }
        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera || track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            if (useTexture) {
                if (this.handlerMode) {
                    applyTrackState(state, useTexture, track);
                } else {
                    applyTrackStateSimple(state, useTexture, track);
                }
            }
        } else {
            LogRouter.logInfo("AliRtcTextureHelper", "setExternalVideoSource error stream type : " + track);
        }
    }

    /**
     * Entry for each frame. It updates the track's window statistics, then dispatches by
     * useTexture and handlerMode to the handler copy, the queued RGBA copy, or a direct native
     * push. Afterwards it records the push duration and logs the first frame's result. Without a
     * statistics entry for the track the frame is still pushed but nothing is counted.
     */
    public int pushVideoFrame(AliRtcEngine.AliRtcRawDataFrame aliRtcRawDataFrame, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        long currentTimeMillis = System.currentTimeMillis();
        long avgCost = 0;
        if (this.trackStats.containsKey(Integer.valueOf(aliRtcVideoTrack.getValue()))) {
            FrameStats frameStats = this.trackStats.get(Integer.valueOf(aliRtcVideoTrack.getValue()));
            if (frameStats.isFirstFrame) {
                LogRouter.logInfo("AliRtcTextureHelper", "[EVF] first frame, track:" + aliRtcVideoTrack + ", useTexture:" + this.useTexture + ", format:" + aliRtcRawDataFrame.format + ", width:" + aliRtcRawDataFrame.width + ", height:" + aliRtcRawDataFrame.height + ", rotation:" + aliRtcRawDataFrame.rotation + ", matrix:" + Arrays.toString(aliRtcRawDataFrame.transformMatrix) + ", texId:" + aliRtcRawDataFrame.textureId + ", eglcontext:" + aliRtcRawDataFrame.eglContext14);
            }
            long lastStatTime = frameStats.lastStatTime;
            // The first frame only starts the window, since lastStatTime is -1. Example: with a
            // window started at t=0, a frame at t=10001 logs the counts and starts a new window,
            // while one at t=10000 is still counted in the old window.
            if (lastStatTime <= 0 || currentTimeMillis - lastStatTime <= ((long) frameStats.statIntervalMs)) {
                if (frameStats.lastStatTime < 0) {
                    frameStats.lastStatTime = currentTimeMillis;
                }
            } else {
                // Example: slow pushes of 60 and 80 ms give a count of 2, an average of 70 ms and
                // a maximum of 80 ms; with no slow pushes only the frame count is logged.
                if (frameStats.slowFrameCount > 0) {
                    if (frameStats.slowFrameCount > 0) {
                        avgCost = frameStats.slowFrameTotalCost / frameStats.slowFrameCount;
                    }
                    LogRouter.logInfo("AliRtcTextureHelper", "[EVF], frame count:" + frameStats.frameCount + ", long cost count:" + frameStats.slowFrameCount + ", avg cost:" + avgCost + "ms, max cost:" + frameStats.slowFrameMaxCost + "ms in last " + (currentTimeMillis - frameStats.lastStatTime) + "ms for track:" + aliRtcVideoTrack);
                } else {
                    LogRouter.logInfo("AliRtcTextureHelper", "[EVF], frame count:" + frameStats.frameCount + " in last " + (currentTimeMillis - frameStats.lastStatTime) + "ms for track:" + aliRtcVideoTrack);
                }
                frameStats.lastStatTime = currentTimeMillis;
                frameStats.frameCount = 0;
                frameStats.slowFrameCount = 0;
                frameStats.slowFrameTotalCost = 0;
                frameStats.slowFrameMaxCost = 0;
            }
            // After a reset the current frame is the first counted in the new window, so the count
            // starts at 1.
            frameStats.frameCount++;
        }
        int result = -1;
        // The measured cost covers only this thread's share: the whole copy and native push in
        // handler mode, but only validation and posting on the queued RGBA path.
        long pushStartTime = System.currentTimeMillis();
        if (this.useTexture) {
            if (this.handlerMode) {
                result = pushTextureFrameWithHandler(aliRtcRawDataFrame, aliRtcVideoTrack);
            } else {
                result = pushTextureFrameAsync(aliRtcRawDataFrame, aliRtcVideoTrack);
            }
        } else {
            // Raw input is handed to the engine unchanged; a collected engine leaves the result at
            // -1.
            AliRtcEngineImpl aliRtcEngineImpl = this.engineRef.get();
            if (aliRtcEngineImpl != null) {
                result = aliRtcEngineImpl.nativePushExternalVideoFrame(this.engineHandle, aliRtcRawDataFrame, aliRtcVideoTrack.getValue());
            }
        }
        // Checked again after the push; if the map was cleared meanwhile, no cost is recorded.
        if (this.trackStats.containsKey(Integer.valueOf(aliRtcVideoTrack.getValue()))) {
            FrameStats frameStats2 = this.trackStats.get(Integer.valueOf(aliRtcVideoTrack.getValue()));
            long pushCost = System.currentTimeMillis() - pushStartTime;
            // Pushes taking 50 ms or more are counted as slow.
            if (pushCost >= 50) {
                frameStats2.slowFrameCount++;
                frameStats2.slowFrameTotalCost += pushCost;
                frameStats2.slowFrameMaxCost = Math.max(frameStats2.slowFrameMaxCost, pushCost);
            }
            // isFirstFrame is cleared only after the push returns, which lets pushTask on the
            // handler path still see the frame as the first one.
            if (frameStats2.isFirstFrame) {
                LogRouter.logInfo("AliRtcTextureHelper", "[EVF] track:" + aliRtcVideoTrack + " first frame call nativePushExternalVideoFrame ret:" + result);
                frameStats2.isFirstFrame = false;
            }
        }
        return result;
    }

    /**
     * Tears down both tracks with the teardown matching handlerMode; afterwards both push threads
     * and EGL bases are gone.
     */
    public void destroyExternalEnv() {
        if (this.handlerMode) {
            destroyExternalEnvHandler();
        } else {
            destroyExternalEnvSync();
        }
    }
}
