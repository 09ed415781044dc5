/*
 * Captures the device screen through a MediaProjection into a VirtualDisplay whose Surface feeds a
 * SurfaceTexture, and hands each frame to a FrameCallback. A frame goes out as a GL texture when
 * the encoder supplies an EGL context, or otherwise as RGBA pixels read back into a reused direct
 * buffer. prepareCapture must run first: it creates state, sizes the capture and picks the texture
 * helper. startScreenShare then either builds the projection from a given intent or asks the
 * service helper for permission, and initProjection creates the display, starts frame delivery
 * and, on Android Q and later, audio capture. stopScreenShare tears down per mode, and a
 * configuration-change receiver swaps width and height on rotation through resize.
 */
package com.alivc.rtc.share;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.log.LogRouter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.ThreadUtils;

@SuppressLint({"NewApi"})
public class ScreenShareControl extends VirtualDisplay.Callback {
    private static final String LOG_TAG = ScreenShareControl.class.getSimpleName();
    // Held statically, so every instance reads and writes the same factory through the two
    // accessors below.
    private static IScreenShareNotificationFactory notificationFactory = null;
    // Set to the starting control by startScreenShare and cleared by every successful
    // stopScreenShare, including a stop of only one mode.
    public static ScreenShareControl instance;
    // Created only in prepareCapture, so startScreenShare and stopScreenShare need that call
    // first; values seen here are 0 after prepare and after a full stop, 1 on start, 2 then 4 in
    // initProjection, and 3 while stopping.
    public AtomicInteger state;
    private Context context;
    private int dpi;
    // Volatile because the texture listener reads the size on the helper's thread while resize and
    // prepareCapture write it elsewhere.
    private volatile int width = 1280;
    private volatile int height = 720;
    // Compared with Configuration.orientation, where 2 means landscape.
    private int orientation = 1;
    private VirtualDisplay virtualDisplay;
    private SurfaceTextureHelper textureHelper;
    private Surface surface;
    private EglBase.Context eglContext;
    // True when the encoder gave an EGL context; it chooses texture delivery over pixel readback
    // and keeps release and prepareCapture from disposing the helper.
    private boolean useEglContext;
    public MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private FrameCallback frameCallback;
    private ByteBuffer frameBuffer;
    protected int resultCode;
    protected Intent projectionIntent;
    protected ScreenShareControl.ErrorListener errorListener;
    // Set only when startScreenShare had no intent and requested permission through the service;
    // stopScreenShare then stops that service and clears the flag.
    private boolean audioOnlyPending;
    private AudioShareRecorder audioCapture;
    private AudioShareRecorder.AudioDataCallback audioListener;
    public AliRtcEngine.AliRtcScreenShareMode shareMode;
    // Passed to both native lookups in prepareCapture.
    private long encoderHandle;
    private BroadcastReceiver configReceiver;
    private SurfaceTextureHelper.OnTextureFrameAvailableListener textureListener;
    protected ProjectionCallback projectionCallback;

    public static IScreenShareNotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public static void setNotificationFactory(IScreenShareNotificationFactory factory) {
        notificationFactory = factory;
    }

    public ScreenShareControl(long encoderHandle) {
        this.audioCapture = null;
        this.audioListener = null;
        this.shareMode = AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode;
        // Registered in prepareCapture and unregistered in release. On a rotation it passes height
        // and width swapped to resize, so 1280x720 becomes 720x1280.
        this.configReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.CONFIGURATION_CHANGED".equalsIgnoreCase(intent.getAction())) {
                    // A zero dimension means there is no usable size to swap, so the change is
                    // only logged.
                    if (ScreenShareControl.this.width != 0 && ScreenShareControl.this.height != 0) {
                        Configuration cfg = context.getResources().getConfiguration();
                        if (cfg.orientation != ScreenShareControl.this.orientation) {
                            ScreenShareControl.this.orientation = cfg.orientation;
                            LogRouter.logInfo(ScreenShareControl.LOG_TAG, "screenShare orientation change to " + cfg.orientation);
                            ScreenShareControl.this.resize(ScreenShareControl.this.height, ScreenShareControl.this.width);
                        }

                    } else {
                        LogRouter.logError(ScreenShareControl.LOG_TAG, "screenShare width or height is 0");
                    }
                }
            }
        };
        // Runs on the texture helper's thread for each frame; frames arriving before
        // setFrameCallback are dropped.
        this.textureListener = new SurfaceTextureHelper.OnTextureFrameAvailableListener() {
            @Override
            public void onTextureFrameAvailable(int texId, float[] mtx, long timestamp) {
                int stride;
                if (ScreenShareControl.this.frameCallback != null) {
                    if (ScreenShareControl.this.useEglContext) {
                        stride = ScreenShareControl.this.width;
                        int height = ScreenShareControl.this.height;
                        EGLContext glContext = null;
                        // Only an EglBase14 context exposes an EGL14 context; any other kind sends
                        // null with the texture.
                        if (ScreenShareControl.this.eglContext != null && ScreenShareControl.this.eglContext instanceof EglBase14.Context) {
                            glContext = ((EglBase14.Context) ScreenShareControl.this.eglContext).egl14Context;
                        }

                        ScreenShareControl.this.frameCallback.onTextureFrame(texId, 0, stride, height, 0, timestamp, mtx, glContext);
                    } else {
                        // The same buffer is handed out every frame and overwritten by the next
                        // one, so a consumer must finish with it before returning.
                        ByteBuffer buffer = ScreenShareControl.this.getFrameBuffer(ScreenShareControl.this.width, ScreenShareControl.this.height, texId);
                        stride = ScreenShareControl.this.width;
                        ScreenShareControl.this.frameCallback.onBufferFrame(buffer, 0, stride, ScreenShareControl.this.height, 0, timestamp);
                    }
                }

                // The frame is returned even when no callback is set; the helper holds back the
                // next frame until this call.
                if (ScreenShareControl.this.textureHelper != null) {
                    ScreenShareControl.this.textureHelper.returnTextureFrame();
                }

            }
        };
        this.projectionCallback = new ProjectionCallback();
        this.encoderHandle = encoderHandle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.audioCapture = new AudioShareRecorder();
        }

    }

    public interface FrameCallback {
        void onBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp);

        void onTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] transformMatrix, EGLContext eglContext);
    }

    // Returns 0 without doing anything when the helper, its SurfaceTexture or the projection is
    // missing, -1 when createVirtualDisplay throws, and 0 on success. The old surface and display
    // are released before new ones replace them.
    private int recreateVirtualDisplay() {
        if (this.textureHelper != null && this.textureHelper.getSurfaceTexture() != null && this.mediaProjection != null) {
            LogRouter.logInfo(LOG_TAG, "screenShare set and create VirtualDisplay, width = " + this.width + " , height = " + this.height);
            if (this.surface != null) {
                this.surface.release();
            }

            // Matches the texture's buffer size to the capture size, so delivered frames have
            // width x height pixels.
            this.textureHelper.getSurfaceTexture().setDefaultBufferSize(this.width, this.height);
            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
            }

            this.surface = new Surface(this.textureHelper.getSurfaceTexture());
            // The display and the projection callback use the helper's handler, so their events
            // come on the same thread that delivers frames.
            this.mediaProjection.registerCallback(this.projectionCallback, this.textureHelper.getHandler());

            try {
                this.virtualDisplay = this.mediaProjection.createVirtualDisplay("ScreenCapture", this.width, this.height, this.dpi, 1, this.surface, this, this.textureHelper.getHandler());
                return 0;
            } catch (Exception e) {
                LogRouter.logInfo(LOG_TAG, "screenShare create VirtualDisplay failed ex:" + e.getMessage());
                this.virtualDisplay = null;
                return -1;
            }
        } else {
            return 0;
        }
    }

    // Saves the current framebuffer binding, attaches the external OES texture to a new
    // framebuffer, reads RGBA pixels, then restores the binding and deletes the new framebuffer.
    // The buffer needs width*height*4 bytes. On an incomplete framebuffer it only logs and the
    // buffer keeps its earlier contents.
    private void readPixelsFromTexture(ByteBuffer inputBuffer, int textureId, int width, int height) {
        IntBuffer oldFboId = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFboId);
        int[] fboId = new int[2];
        GLES20.glGenFramebuffers(1, fboId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(LOG_TAG, "glCheckFramebufferStatus, status = " + status);
        } else {
            GLES20.glViewport(0, 0, width, height);
            if (inputBuffer != null) {
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, inputBuffer);
                // Resets the position to 0 so the consumer reads from the start.
                inputBuffer.rewind();
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFboId.get());
            GLES20.glDeleteFramebuffers(1, fboId, 0);
        }
    }

    public void setAudioListener(AudioShareRecorder.AudioDataCallback callback) {
        this.audioListener = callback;
    }

    // Creates the shared service object on first use under a lock on this control and attaches
    // this control to it; later calls return the same object.
    ScreenShareService getProjectionHelper() {
        synchronized(this) {
            if (ScreenShareService.instance == null) {
                ScreenShareService.instance = new ScreenShareService();
                ScreenShareService.instance.attachControl(this);
            }
        }

        return ScreenShareService.instance;
    }

    // Computes the capture size from the display metrics. Alignments must be powers of two; 1
    // leaves a side unchanged. Example: landscape 2340x1080 has ratio 0.4615, the long side is
    // capped to 1920, the short one becomes 886, and aligning to 16 rounds it to 896, giving
    // 1920x896.
    public void prepareCapture(int widthAlign, int heightAlign) {
        this.state = new AtomicInteger(0);
        this.context = org.webrtc.ali.ContextUtils.getApplicationContext();
        // Registered on every call; only release unregisters it.
        this.context.registerReceiver(this.configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
        WindowManager wm = (WindowManager)this.context.getSystemService("window");
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            this.orientation = this.context.getResources().getConfiguration().orientation;
            boolean isLand = 2 == this.orientation;
            // Metrics can disagree with the reported orientation, so the sides are swapped to make
            // the longer one follow it.
            if (isLand && w < h || !isLand && w > h) {
                int tmp = w;
                w = h;
                h = tmp;
            }

            this.dpi = metrics.densityDpi;
            int t = Math.max(w, h);
            float ratio = (float)Math.min(w, h) * 1.0F / (float)t;
            // cap the longer side at 1920 and scale the shorter one
            if (t > 1920) {
                int scaled = (int)(ratio * 1920.0F);
                if (w > h) {
                    w = 1920;
                    h = scaled;
                } else {
                    w = scaled;
                    h = 1920;
                }
            }

            // round up to the requested alignment
            w = w + (widthAlign - 1) & ~(widthAlign - 1);
            // Adding align-1 and masking rounds up to the next multiple, e.g. 886 with 16 gives
            // 901 masked to 896.
            h = h + (heightAlign - 1) & ~(heightAlign - 1);
            this.width = w;
            this.height = h;
        }

        // A null context selects the readback path, in which frames are copied through
        // glReadPixels.
        this.eglContext = this.nativeGetEncodeEglBaseContext(this.encoderHandle);
        if (this.eglContext != null) {
            this.useEglContext = true;
        } else {
            this.useEglContext = false;
        }

        // The check uses the flag just computed, so an existing helper is disposed only when no
        // encoder EGL context is now in use.
        if (this.textureHelper != null && !this.useEglContext) {
            this.textureHelper.dispose();
        }

        // The encoder's own helper is preferred; otherwise a new one runs on its own thread and
        // shares eglContext, which may be null.
        SurfaceTextureHelper helper = this.nativeGetEncodeSurfaceTextureHelper(this.encoderHandle);
        if (helper != null) {
            this.textureHelper = helper;
        } else {
            this.textureHelper = SurfaceTextureHelper.create("SC_Thread", this.eglContext);
        }

        // Objects left from an earlier run are dropped so initProjection builds them again at the
        // new size.
        if (this.frameBuffer != null) {
            this.frameBuffer.clear();
            this.frameBuffer = null;
        }

        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }

        if (this.projectionManager == null) {
            this.projectionManager = (MediaProjectionManager)this.context.getSystemService("media_projection");
        }

    }

    public void setErrorListener(ScreenShareControl.ErrorListener l) {
        this.errorListener = l;
    }

    // The size is stored even when there is no display yet, so the next recreateVirtualDisplay
    // uses it.
    public synchronized void resize(final int newWidth, final int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
        if (this.virtualDisplay == null) {
            return;
        }

        if (this.textureHelper == null) {
            return;
        }
        // The rebuild is posted to the helper's thread, the same thread that receives frames and
        // display events.
        ThreadUtils.post(this.textureHelper.getHandler(), new Runnable() {
            public void run() {
                if (ScreenShareControl.this.virtualDisplay != null) {
                    ScreenShareControl.this.virtualDisplay.release();
                }

                ScreenShareControl.this.recreateVirtualDisplay();
            }
        });
    }

    // The buffer is reused and allocated again only when a call needs more room than it has;
    // prepareCapture and release drop it so it is sized again.
    public ByteBuffer getFrameBuffer(int width, int height, int textureId) {
        // Example: 1280x720 needs 1280*720*4 = 3,686,400 bytes.
        if (this.frameBuffer == null || this.frameBuffer.capacity() < width * height * 4) {
            this.frameBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }

        this.readPixelsFromTexture(this.frameBuffer, textureId, width, height);
        return this.frameBuffer;
    }

    // Stores the permission result for initProjectionOrReport and starts the service through the
    // shared helper.
    public void setProjectionResult(int code, Intent intent) {
        this.resultCode = code;
        this.projectionIntent = intent;
        this.getProjectionHelper().startService();
    }

    // Any nonzero initProjection result is reported to the listener with one fixed code and
    // message.
    public void initProjectionOrReport() {
        int ret = this.initProjection(this.resultCode, this.projectionIntent);
        if (ret != 0 && this.errorListener != null) {
            this.errorListener.onError(16843859, "initProjection Failed");
        }

    }

    // Returns -1 when the result code is not -1 (Activity.RESULT_OK), and it also stops sharing in
    // that case. It returns -2 when getMediaProjection throws, -3 when the virtual display cannot
    // be created, and 0 otherwise. An existing projection is reused.
    protected int initProjection(int code, Intent intent) {
        LogRouter.logInfo(LOG_TAG, "initProjection");
        if (code != -1) {
            LogRouter.logError(LOG_TAG, "Screen Cast Permission Denied, resultCode: " + code);
            this.stopScreenShare(this.shareMode);
            return -1;
        } else {
            if (this.mediaProjection == null) {
                try {
                    this.mediaProjection = this.projectionManager.getMediaProjection(code, intent);
                } catch (Exception e) {
                    LogRouter.logError(LOG_TAG, "Screen Cast getMediaProjection ex: " + e.getMessage());
                    this.mediaProjection = null;
                    return -2;
                }
            }

            // Video setup runs only for video-only or all mode; audio-only mode skips the display
            // and the listener.
            if (this.shareMode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode || this.shareMode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode) {
                if (this.recreateVirtualDisplay() != 0) {
                    return -3;
                }

                if (this.textureHelper != null) {
                    this.textureHelper.startListening(this.textureListener);
                }
            }

            this.state.set(2);
            // Audio capture needs Android Q or later and the projection. A failure to start it is
            // only logged, so the call still returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (this.shareMode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode || this.shareMode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyAudioMode) && this.audioCapture != null && this.mediaProjection != null) {
                this.audioCapture.setCallback(this.audioListener);
                if (org.webrtc.ali.voiceengine.AudioUtils.getAudioRoutingActive()) {
                    this.audioCapture.setSampleRate2(org.webrtc.ali.voiceengine.AudioUtils.getSampleRate());
                }

                try {
                    this.audioCapture.startCapture(this.mediaProjection);
                } catch (Exception e) {
                    LogRouter.logError(LOG_TAG, "Screen Cast start audio capture failed ex: " + e.getMessage());
                }
            }

            this.state.set(4);
            LogRouter.logInfo(LOG_TAG, "initProjection succ!");
            return 0;
        }
    }

    // VirtualDisplay.Callback hooks; these three only log.
    public void onPaused() {
        LogRouter.logInfo(LOG_TAG, "screenShare virtual display paused!");
    }

    public void onResumed() {
        LogRouter.logInfo(LOG_TAG, "screenShare virtual display resumed!");
    }

    public void onStopped() {
        LogRouter.logInfo(LOG_TAG, "screenShare virtual display stopped!");
    }

    // Expects prepareCapture to have run, since it unregisters the receiver registered there. An
    // encoder-owned helper is not disposed, but the reference is dropped either way.
    public void release() {
        this.context.unregisterReceiver(this.configReceiver);
        if (this.textureHelper != null && !this.useEglContext) {
            this.textureHelper.dispose();
        }

        this.textureHelper = null;
        if (this.frameBuffer != null) {
            this.frameBuffer.clear();
            this.frameBuffer = null;
        }

    }

    // Looked up through encoderHandle; a null result makes prepareCapture use pixel readback.
    public native EglBase.Context nativeGetEncodeEglBaseContext(long handle);

    // A null result makes prepareCapture create its own helper.
    public native SurfaceTextureHelper nativeGetEncodeSurfaceTextureHelper(long handle);

    public int setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
        return 0;
    }

    // With an intent, the projection is built right away using -1 as the result code. Without one,
    // permission is requested through the service and 0 is returned before capture begins. Any
    // nonzero initProjection result is returned unchanged.
    public int startScreenShare(Intent intent, AliRtcEngine.AliRtcScreenShareMode mode) {
        LogRouter.logInfo(LOG_TAG, "screenShare start");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogRouter.logError(LOG_TAG, "screenShare start system not support");
            return -1;
        } else {
            instance = this;
            this.state.set(1);
            this.shareMode = mode;
            if (intent != null) {
                int ret = this.initProjection(-1, intent);
                if (ret != 0) {
                    LogRouter.logError(LOG_TAG, "screenShare start failed, ret = " + ret);
                    return ret;
                }
            } else {
                this.audioOnlyPending = true;
                this.getProjectionHelper().requestProjectionActivity();
            }

            LogRouter.logInfo(LOG_TAG, "screenShare start succ!");
            return 0;
        }
    }

    // Returns -1 when state is 0. The projection is stopped and state goes 3 then 0 only when mode
    // equals shareMode or is all mode. Example: shareMode all and mode audio-only stops audio but
    // keeps the projection, video and state.
    public int stopScreenShare(AliRtcEngine.AliRtcScreenShareMode mode) {
        LogRouter.logInfo(LOG_TAG, "screenShare stop");
        if (this.state.get() == 0) {
            LogRouter.logError(LOG_TAG, "screenShare stopCapture state is wrong , state = " + this.state.get());
            return -1;
        } else {
            if (mode == this.shareMode || mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode) {
                this.state.set(3);
            }

            // Audio is stopped for all or audio-only mode on Android Q and later, whatever
            // shareMode is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode || mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyAudioMode) && this.audioCapture != null) {
                this.audioCapture.stopCapture();
            }

            // The video side is torn down when video is stopped explicitly or when all modes are
            // stopped, so stopping audio alone leaves video running.
            if (mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareOnlyVideoMode || mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode) {
                if (this.surface != null) {
                    this.surface.release();
                    this.surface = null;
                }

                if (this.virtualDisplay != null) {
                    this.virtualDisplay.release();
                    this.virtualDisplay = null;
                }

                if (this.textureHelper != null) {
                    // Stops frame delivery from the helper; the helper itself stays for a later
                    // start.
                    this.textureHelper.stopListening();
                }

                if (this.mediaProjection != null) {
                    try {
                        this.mediaProjection.unregisterCallback(this.projectionCallback);
                    } catch (Exception e) {
                        LogRouter.logError(LOG_TAG, "screenShare unregisterCallback failed ex = " + e.getMessage());
                    }
                }
            }

            if (mode == this.shareMode || mode == AliRtcEngine.AliRtcScreenShareMode.AliRtcScreenShareAllMode) {
                if (this.mediaProjection != null) {
                    try {
                        this.mediaProjection.stop();
                    } catch (Exception e) {
                        LogRouter.logError(LOG_TAG, "screenShare stop MediaProjection failed ex = " + e.getMessage());
                    }

                    this.mediaProjection = null;
                    // The service is stopped only when it was started by a start without an
                    // intent.
                    if (this.audioOnlyPending) {
                        this.getProjectionHelper().stopService();
                        this.audioOnlyPending = false;
                    }
                }

                this.state.set(0);
            }

            instance = null;
            LogRouter.logInfo(LOG_TAG, "screenShare stop succ!");
            return 0;
        }
    }

    // Registered on the projection in recreateVirtualDisplay and unregistered when video is
    // stopped; it only logs when the projection stops.
    class ProjectionCallback extends MediaProjection.Callback {
        ProjectionCallback() {
        }

        @Override
        public void onStop() {
            LogRouter.logInfo(ScreenShareControl.LOG_TAG, "MediaProjection stopped!");
        }
    }

    // Receives the fixed code and message from initProjectionOrReport.
    public interface ErrorListener {
        void onError(int code, String message);
    }
}
