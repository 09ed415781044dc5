/*
 * Keeps, per user and per video track, the canvas (a view or an external texture id) that should
 * show that track, and pushes matching renderer configurations to the native engine. The set view
 * config calls record the canvas in participants, with the local user under the key "0", and then
 * call the add or remove display window methods, which keep one SophonViewStatus per track in the
 * remote, local or live maps. Each bind or unbind goes through processDisplayWindow, which builds
 * an AliRendererConfig from the canvas and calls a native method while holding a lock taken with a
 * three-second timeout. A nativeHandle of 0 makes the display window methods return without native
 * calls. Static text views show audio, video and network stats inside the group that showDebugView
 * was last given.
 */
package com.alivc.rtc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.FourStringRecord;
import com.alivc.rtc.log.LogRouter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;

/**
 * 视图管理器
 */
class AliRtcViewManager {

    /**
     * mUid -- aliVideoCanvas
     */
    Map<String, RemoteParticipant> participants = new HashMap<>();

    /**
     * 直播 ：uid -- Map<track, SophonViewStatus>
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> liveViewStatuses = new HashMap<>();

    /**
     * 远端 ： uid -- Map<track, SophonViewStatus>
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> remoteViewStatuses = new HashMap<>();

    /**
     * 本地 ： track -- SophonViewStatus
     */
    private Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> localViewStatuses = new HashMap<>();

    /**
     * debugView
     */
    private static ViewGroup debugView;
    /**
     * These text views are shared by every instance and reused across updateDebugInfo calls. A
     * showType of 0 sets them to null, and they are rebuilt from the next call's context.
     */
    private static TextView audioDebugText;
    private static TextView videoDebugText;
    private static TextView networkDebugText;

    private final int retryCount = 3;

    /**
     * 原生RTC引擎句柄
     */
    private long nativeHandle = 0;

    /**
     * 渲染锁
     */
    private final ReentrantLock processDisplayLock = new ReentrantLock();

    /**
     * Every native render call receives this handle. When it is 0, the display window methods
     * return before touching the status maps or the engine.
     */
    public AliRtcViewManager(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * processDisplayWindow switches on this value to choose which native call gets the renderer
     * config and whether the config's view is blanked first.
     */
    enum DisplayAction {
        /**
         * 添加远端视图
         */
        ADD_REMOTE,
        /**
         * 添加本地视图
         */
        ADD_LOCAL,
        /**
         * 移除远端视图
         */
        REMOVE_REMOTE,
        /**
         * 移除本地视图
         */
        REMOVE_LOCAL,
        /**
         * 显示更新
         */
        UPDATE,
        /**
         * 添加直播视图
         */
        ADD_LIVE,
        /**
         * 移除直播视图
         */
        REMOVE_LIVE,
        /**
         * 更新视图
         */
        UPDATE_LIVE
    }

    /**
     * Empties the participant map and all three status maps without any native unbind call. Views
     * bound earlier keep the status and listener they were given.
     */
    public void clearAll() {
        /**
         * mUid -- config
         */
        if (participants != null) {
            participants.clear();
        }

        /**
         * uid -- Map<track, SophonViewStatus>
         */
        if (remoteViewStatuses != null) {
            remoteViewStatuses.clear();
        }

        /**
         * track -- SophonViewStatus
         */
        if (localViewStatuses != null) {
            localViewStatuses.clear();
        }

        /**
         * 清理直播
         */
        if (liveViewStatuses != null) {
            liveViewStatuses.clear();
        }
    }

    /**
     * 设置远端用户视图 Canvas
     */
    int setRemoteViewConfig(AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas, String uid,
                                   AliRtcEngine.AliRtcVideoTrack aliVideoTrack, AliRtcEngineImpl rtcEngine) {

        // A canvas counts as empty when it is null or has neither a texture id nor a view. In that
        // case the track is unbound and -1 is returned, so a null canvas is how a caller clears a
        // remote view.
        if (aliVideoCanvas == null ||
                (aliVideoCanvas.textureId == 0 && aliVideoCanvas.view == null)) {
            LogRouter.logInfo("AliRtcViewManager",
                    "[API][End][Result]setRemoteViewConfig: "
                            + "canvas is null:-1");
            removeRemoteDisplayWindow(uid, aliVideoTrack, rtcEngine);
            return -1;
        }

        // One RemoteParticipant holds at most one camera canvas and one screen canvas for the uid.
        RemoteParticipant remoteParticipant = participants.get(uid);

        // If the same view is already bound to the user's other track, that track is unbound
        // first, so one view does not render two tracks. For example, moving a view from screen to
        // camera removes the screen binding before the camera one is added. Views are compared by
        // reference, so two texture canvases, both with a null view, also count as the same.
        if (remoteParticipant != null) {
            // 切换流，删除原来的流视图
            // 先删除另一条流的视图（不管是不是同一个），再添加本次的视图
            if (remoteParticipant.getScreenCanvas() != null &&
                    (aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) &&
                    remoteParticipant.getScreenCanvas().view == aliVideoCanvas.view) {
                removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, rtcEngine);

            }

            if (remoteParticipant.getCameraCanvas() != null &&
                    aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() &&
                    remoteParticipant.getCameraCanvas().view == aliVideoCanvas.view) {
                removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, rtcEngine);
            }
        } else {
            remoteParticipant = new RemoteParticipant();
        }

        // Only the camera and screen tracks are recorded in participants. Any other track value
        // leaves participants unchanged but is still passed to addRemoteDisplayWindow.
        if (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            remoteParticipant.setCameraCanvas(aliVideoCanvas);
            participants.put(uid, remoteParticipant);
        } else if (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            remoteParticipant.setScreenCanvas(aliVideoCanvas);
            participants.put(uid, remoteParticipant);
        }

        // The participant is stored before the bind, so hasParticipant and the canvas getters
        // already report the new canvas even if the native bind later returns early.
        addRemoteDisplayWindow(uid, aliVideoCanvas, aliVideoTrack, rtcEngine);
        return 0;
    }


    /**
     * 设置本地用户视图 Canvas
     */
    int setLocalViewConfig(AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas,
                                  AliRtcEngine.AliRtcVideoTrack aliVideoTrack, AliRtcEngineImpl rtcEngine) {
        // An empty canvas unbinds the local track and returns 0 here, whereas the remote path
        // returns -1 in the same case.
        if (aliVideoCanvas == null ||
                (aliVideoCanvas.textureId == 0 && aliVideoCanvas.view == null)) {
            LogRouter.logInfo("AliRtcViewManager", "[API][End][Result]setLocalViewConfig:"
                    + "view is null:-1");
            removeLocalDisplayWindow(aliVideoTrack, rtcEngine);
            return 0;
        }
        // The local user is kept in participants under the fixed key "0". This is the same uid
        // that the local status entries carry and that removeLocalDisplayWindow uses.
        RemoteParticipant renderParticipant = participants.get("0");

        if (renderParticipant != null) {

            if (renderParticipant.getScreenCanvas() != null &&
                    (aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) &&
                    renderParticipant.getScreenCanvas().view == aliVideoCanvas.view) {
                removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, rtcEngine);

            }

            if (renderParticipant.getCameraCanvas() != null &&
                    aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() &&
                    renderParticipant.getCameraCanvas().view == aliVideoCanvas.view) {
                removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, rtcEngine);
            }

        }

        // A new participant replaces any one stored under "0", so after this call only the given
        // track's canvas is recorded for the local user. The other track's canvas is no longer
        // returned by the getters for "0", though its entry in localViewStatuses remains.
        renderParticipant = new RemoteParticipant();
        if (aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
            renderParticipant.setCameraCanvas(aliVideoCanvas);
            participants.put("0", renderParticipant);
        } else if (aliVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()) {
            renderParticipant.setScreenCanvas(aliVideoCanvas);
            participants.put("0", renderParticipant);
        }

        addLocalDisplayWindow(aliVideoCanvas, aliVideoTrack, rtcEngine);

        return 0;
    }

    /**
     * True once a camera or screen canvas has been recorded for the uid, including "0" for the
     * local user.
     */
    boolean hasParticipant(String uid) {
        if (participants.get(uid) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for an unknown uid and for a known participant that has no camera canvas.
     */
    AliRtcEngine.AliRtcVideoCanvas getRemoteCameraCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getCameraCanvas();

    }

    AliRtcEngine.AliRtcVideoCanvas getRemoteScreenCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getScreenCanvas();
    }

    /**
     * 绑定远端用户渲染窗口
     */
    void addRemoteDisplayWindow(String uid, AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas,
                                AliRtcEngine.AliRtcVideoTrack aliVideoTrack, AliRtcEngineImpl rtcEngine) {

        // A negative textureId with no view passes this check but matches neither branch below.
        // Its status is then stored with addDisplayWindow left false and no native bind.
        if (aliVideoCanvas == null || (aliVideoCanvas.textureId == 0 && aliVideoCanvas.view == null)) {
            LogRouter.logInfo("AliRtcViewManager", "addRemoteDisplayWindow: canvas is null");
            return;
        }
        if (nativeHandle == 0) {
            return;
        }

        // The per-uid track map is created on first use, and removeRemoteDisplayWindow removes it
        // again once its last track is gone.
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> musicStatusMap = remoteViewStatuses.get(uid);
        if (musicStatusMap == null) {
            musicStatusMap = new HashMap<>();
            remoteViewStatuses.put(uid, musicStatusMap);
        }

        // A fresh status overwrites any earlier one for the same uid and track in the map. The
        // view is held only weakly, so the status does not keep a detached view alive.
        SophonViewStatus sophonViewStatus = new SophonViewStatus();
        if (null != aliVideoCanvas.view) {
            sophonViewStatus.view = new WeakReference<>(aliVideoCanvas.view);
        }
        sophonViewStatus.setVideoCanvas(aliVideoCanvas);
        sophonViewStatus.setVideoTrack(aliVideoTrack);
        sophonViewStatus.setUid(uid);
        musicStatusMap.put(aliVideoTrack, sophonViewStatus);

        // The view is checked before the texture id here, but buildRendererConfig checks the
        // texture id first. A canvas with both set is therefore marked as a view binding but
        // configured as a texture.
        if (aliVideoCanvas.view != null) {
            LogRouter.logInfo("AliRtcViewManager", "innerAddRemoteDisplayWindow: displayView != null displayView  is isCreate ");
            // The view must implement IVideoRenderSink. Otherwise the cast on the next line throws
            // before the native bind is made.
            sophonViewStatus.setAddDisplayWindow(true);
            ((IVideoRenderSink) aliVideoCanvas.view).setSophonViewStatus(sophonViewStatus);
            processDisplayWindow(uid, aliVideoTrack, aliVideoCanvas, DisplayAction.ADD_REMOTE, rtcEngine);

        } else if (aliVideoCanvas.textureId > 0) {
            LogRouter.logInfo("AliRtcViewManager", "innerAddRemoteDisplayWindow: videoCanvas.textureId != 0 "
                    + "videoCanvas.textureId is = " + aliVideoCanvas.textureId);
            sophonViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, aliVideoTrack, aliVideoCanvas, DisplayAction.ADD_REMOTE, rtcEngine);
        }
    }

    /**
     * Turns a canvas into the native renderer config. It returns null only when the engine handle
     * is 0, and a config with default fields for a null canvas. At most one source is chosen, in
     * this order: texture id, SurfaceView, TextureView, then SophonSurfaceTextureFakeView.
     * renderId is the texture id or the view's hashCode.
     */
    AliRendererConfig buildRendererConfig(AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas) {
        final AliRendererConfig aliRendererConfig = new AliRendererConfig();

        if (nativeHandle == 0) {
            return null;
        }
        if (aliVideoCanvas != null) {

            // For a texture source, width and height stay unset, and the texture's own size goes
            // into textureWidth and textureHeight.
            if (aliVideoCanvas.textureId > 0) {
                // 外置纹理 render
                LogRouter.logInfo("AliRtcViewManager", "addRemoteDisplayWindow: videoCanvas.textureId != 0 "
                        + "videoCanvas.textureId is = " + aliVideoCanvas.textureId + "aliRendererConfig.sharedContext" + aliVideoCanvas.sharedContext);
                aliRendererConfig.textureId = aliVideoCanvas.textureId;
                aliRendererConfig.textureWidth = aliVideoCanvas.textureWidth;
                aliRendererConfig.textureHeight = aliVideoCanvas.textureHeight;
                aliRendererConfig.sharedContext = aliVideoCanvas.sharedContext;
                aliRendererConfig.renderId = aliVideoCanvas.textureId;
            }
            // 外部SurfaceView render
            else if (aliVideoCanvas.view instanceof SurfaceView) {
                // Width and height are the view's current layout size, so they are 0 if the view
                // has not been laid out yet.
                SurfaceView surfaceView = (SurfaceView) aliVideoCanvas.view;
                if (surfaceView != null) {
                    aliRendererConfig.displayView = surfaceView;
                    aliRendererConfig.renderId = surfaceView.hashCode();
                    aliRendererConfig.width = surfaceView.getWidth();
                    aliRendererConfig.height = surfaceView.getHeight();
                }
            }
            // 外部TextureView render
            else if (aliVideoCanvas.view instanceof TextureView) {
                TextureView textureView = (TextureView) aliVideoCanvas.view;
                if (textureView != null) {
                    aliRendererConfig.displayView = textureView;
                    aliRendererConfig.renderId = textureView.hashCode();
                    aliRendererConfig.width = textureView.getWidth();
                    aliRendererConfig.height = textureView.getHeight();
                }
            }
            // 外部SophonSurfaceTextureFakeView render
            else if (aliVideoCanvas.view instanceof SophonSurfaceTextureFakeView) {
                // 用于渲染到 SurfaceTexture
                View providedView = aliVideoCanvas.view;
                aliRendererConfig.displayView = providedView;
                aliRendererConfig.renderToSurfaceTexture = true;
                aliRendererConfig.renderId = providedView.hashCode();
                // This source takes its size from the canvas's textureWidth and textureHeight
                // rather than from the view's layout.
                aliRendererConfig.width = aliVideoCanvas.textureWidth;
                aliRendererConfig.height = aliVideoCanvas.textureHeight;
            }

            // These settings are applied whatever source was chosen. renderMode and mirrorMode
            // must be non-null. mirrorMode is sent as its enum ordinal rather than a value code,
            // and a null rotationMode is sent as 0.
            aliRendererConfig.displayMode = aliVideoCanvas.renderMode.getValue();
            aliRendererConfig.sharedContext = aliVideoCanvas.sharedContext;
            aliRendererConfig.backgroundColor = aliVideoCanvas.backgroundColor;
            aliRendererConfig.mirrorMode = aliVideoCanvas.mirrorMode.ordinal();
            aliRendererConfig.rotationMode = aliVideoCanvas.rotationMode != null ? aliVideoCanvas.rotationMode.getValue() : 0;
        }
        return aliRendererConfig;
    }

    /**
     * 解绑远端用户渲染窗口
     */
    void removeRemoteDisplayWindow(String uid, AliRtcEngine.AliRtcVideoTrack aliVideoTrack
            , AliRtcEngineImpl rtcEngine) {

        // Unbinding runs in this order: the native unbind first, then the status is marked unbound
        // and the view's sink is detached, and finally the canvas and map entries are dropped.
        if (nativeHandle == 0) {
            return;
        }

        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> musicStatusMap = remoteViewStatuses.get(uid);

        if (musicStatusMap == null) {
            return;
        }

        SophonViewStatus sophonViewStatus = musicStatusMap.get(aliVideoTrack);
        if (sophonViewStatus == null) {
            return;
        }

        // The stored canvas is used here, not a caller-supplied one. processDisplayWindow rebuilds
        // its config and, for a view, blanks the view and renderId before the native call. A
        // texture config keeps its texture id as renderId.
        processDisplayWindow(uid, aliVideoTrack, sophonViewStatus.videoCanvas, DisplayAction.REMOVE_REMOTE, rtcEngine);

        // 解绑状态
        sophonViewStatus.setAddDisplayWindow(false);

        // 移除listener
        if (sophonViewStatus != null && sophonViewStatus.view != null && sophonViewStatus.view.get() != null) {
            // When the view implements IVideoRenderSink, only this first branch runs, so Release
            // is reached only for a SophonSurfaceTextureFakeView that is not a sink.
            if (sophonViewStatus.view.get() instanceof IVideoRenderSink) {
                // 主动清空状态，防止JNI渲染
                ((IVideoRenderSink) sophonViewStatus.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink) sophonViewStatus.view.get()).removeListener();
                LogRouter.logInfo("AliRtcViewManager", "removeRemoteDisplayWindow: removeListener");
            } else if (sophonViewStatus != null && sophonViewStatus.view != null
                    && sophonViewStatus.view.get() instanceof SophonSurfaceTextureFakeView) {
                ((SophonSurfaceTextureFakeView) sophonViewStatus.view.get()).Release();
            }
        }

        // The removed track's canvas is cleared, so getUserInfo no longer reports it. The
        // participant is dropped only when no track status remains and the other canvas of that
        // participant is also null.
        RemoteParticipant removedParticipant = participants.get(uid);
        if (removedParticipant != null) {
            if (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                removedParticipant.setCameraCanvas(null);
            } else if (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                removedParticipant.setScreenCanvas(null);
            }
        }
        musicStatusMap.remove(aliVideoTrack);

        // 如果没有其他流则删除participant
        if (musicStatusMap.isEmpty()) {
            // The uid's track map goes away with its last entry, so a later add for this uid
            // starts a new map.
            remoteViewStatuses.remove(uid);
            RemoteParticipant renderParticipant = participants.get(uid);
            if (renderParticipant != null) {
                if ((aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && renderParticipant.getScreenCanvas() == null) ||
                        (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && renderParticipant.getCameraCanvas() == null)) {
                    participants.remove(uid);
                }
            }
        }

    }

    /**
     * 添加本地窗口
     */
    void addLocalDisplayWindow(AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas,
                               AliRtcEngine.AliRtcVideoTrack aliVideoTrack, AliRtcEngineImpl aliRtcEngine) {
        // Here a non-positive texture id with no view counts as empty. A negative id is therefore
        // rejected instead of being stored unbound as on the remote path.
        if (aliVideoCanvas == null || (aliVideoCanvas.textureId <= 0 && aliVideoCanvas.view == null)) {
            LogRouter.logInfo("AliRtcViewManager", "addLocalDisplayWindow: canvas is null");
            return;
        }

        if (nativeHandle == 0) {
            return;
        }

        LogRouter.logInfo("AliRtcViewManager", "addLocalDisplayWindow: VideSource_Type:" + aliVideoTrack + "&&config:" + aliVideoCanvas.toString());

        final SophonViewStatus sophonViewStatus = new SophonViewStatus();
        // The weak reference is created even for a texture canvas, where it wraps null. This lets
        // removeLocalDisplayWindow call get() on it without checking the reference itself.
        sophonViewStatus.view = new WeakReference<>(aliVideoCanvas.view);
        sophonViewStatus.setVideoCanvas(aliVideoCanvas);
        sophonViewStatus.setVideoTrack(aliVideoTrack);
        sophonViewStatus.setUid("0");
        localViewStatuses.put(aliVideoTrack, sophonViewStatus);

        // Both branches mark the status bound and make the same ADD_LOCAL call. A null uid is
        // passed because the local native call takes no uid.
        if (aliVideoCanvas.textureId > 0) {
            sophonViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(null, aliVideoTrack, aliVideoCanvas, DisplayAction.ADD_LOCAL, aliRtcEngine);
        } else if (aliVideoCanvas.view != null) {
            sophonViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(null, aliVideoTrack, aliVideoCanvas, DisplayAction.ADD_LOCAL, aliRtcEngine);
        } else {
            LogRouter.logError("AliRtcViewManager", "addLocalDisplayWindow error,"
                    + "videoCanvas.view == null");
        }
    }

    /**
     * 移除本地窗口
     */
    void removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack aliVideoTrack, AliRtcEngineImpl rtcEngine) {
        if (nativeHandle == 0) {
            return;
        }
        LogRouter.logInfo("AliRtcViewManager", "addLocalDisplayWindow: VideSource_" + "Type:" + aliVideoTrack);

        // Here the status is marked unbound before the native unbind, the reverse of the remote
        // path's order. With no stored status, only the participant cleanup below runs.
        SophonViewStatus sophonViewStatus = localViewStatuses.get(aliVideoTrack);
        if (null != sophonViewStatus) {
            // 解绑状态
            sophonViewStatus.setAddDisplayWindow(false);
            // The uid "0" is passed, but the REMOVE_LOCAL case does not read it.
            processDisplayWindow("0", aliVideoTrack, sophonViewStatus.videoCanvas,
                    DisplayAction.REMOVE_LOCAL, rtcEngine);
            // 移除listener
            if (sophonViewStatus.view.get() instanceof IVideoRenderSink) {
                // 主动清空状态，防止JNI渲染
                ((IVideoRenderSink) sophonViewStatus.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink) sophonViewStatus.view.get()).removeListener();
                LogRouter.logInfo("AliRtcViewManager", "removeLocalDisplayWindow: removeListener");
            }
            localViewStatuses.remove(aliVideoTrack);
        }

        // Neither canvas of the local participant is nulled first, so the entry is dropped only
        // when the other track's canvas is already null. For example, removing the camera while a
        // screen canvas is recorded leaves "0" in participants with its camera canvas still set.
        RemoteParticipant renderParticipant = participants.get("0");
        if (renderParticipant != null) {
            if ((aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && renderParticipant.getScreenCanvas() == null) ||
                    (aliVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && renderParticipant.getCameraCanvas() == null)) {
                participants.remove("0");
            }
        }

    }

    /**
     * 绑定或解绑窗口资源
     */
    private void processDisplayWindow(String uid, AliRtcEngine.AliRtcVideoTrack aliVideoTrack,
                                     AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas,
                                     final DisplayAction displayAction, AliRtcEngineImpl aliRtcEngineImpl) {

        if (nativeHandle == 0) {
            return;
        }

        try {
            LogRouter.logInfo("AliRtcViewManager", "processDisplayWindowInternal: "
                    + "uid:" + uid + " ,aliVideoTrack:" + aliVideoTrack + " ,pw:" + displayAction.name()
                    + " ,aliVideoCanvas.displayWindow:"
                    + (aliVideoCanvas == null ? "null" : aliVideoCanvas.view)
                    + ",width*height:"
                    + (aliVideoCanvas != null && aliVideoCanvas.view != null ? (
                    (aliVideoCanvas.view.getWidth() + "*" + aliVideoCanvas.view.getHeight()
                    )) : "null"));

            // Every native render-config call from this class runs under this lock. If the lock is
            // not acquired within 3 seconds, the action is logged and dropped. An interrupt while
            // waiting prints its stack trace and also drops the action.
            if (processDisplayLock.tryLock(3, TimeUnit.SECONDS)) {

                // The handle is checked again while the lock is held. Returning here, as in the
                // cases below, still runs the finally block that releases the lock.
                if (nativeHandle == 0) {
                    return;
                }

                // The config is built for removals too, so an unbind sends the same texture
                // settings, display mode and colours as the bind, with only the view part blanked.
                AliRendererConfig aliRendererConfig = buildRendererConfig(aliVideoCanvas);

                switch (displayAction) {
                    case ADD_REMOTE:
                        // Remote actions need a uid, and a null or empty uid returns without any
                        // native call.
                        if (aliRendererConfig == null || TextUtils.isEmpty(uid)) {
                            return;
                        }
                        aliRtcEngineImpl.nativeSetRemoteRenderConfig(nativeHandle, aliRendererConfig, uid, aliVideoTrack.getValue());
                        break;
                    case ADD_LOCAL:
                        if (aliRendererConfig == null) {
                            return;
                        }
                        aliRtcEngineImpl.nativeSetLocalRenderConfig(nativeHandle, aliRendererConfig, aliVideoTrack.getValue());
                        break;
                    case REMOVE_REMOTE:
                        // Removal uses the same native set call as binding, with the view blanked
                        // and renderId set to 0. A texture config has no displayView, so it is
                        // sent with its texture id unchanged.
                        if (TextUtils.isEmpty(uid) || aliRendererConfig == null) {
                            return;
                        }
                        if (null != aliRendererConfig && aliRendererConfig.displayView != null) {
                            // 主动清空状态，防止JNI渲染
                            aliRendererConfig.displayView = null;
                            aliRendererConfig.renderId = 0;
                        }
                        aliRtcEngineImpl.nativeSetRemoteRenderConfig(nativeHandle, aliRendererConfig, uid, aliVideoTrack.getValue());
                        break;
                    case REMOVE_LOCAL:
                        if (aliRendererConfig != null && aliRendererConfig.displayView != null) {
                            // 主动清空状态，防止JNI渲染
                            aliRendererConfig.displayView = null;
                            aliRendererConfig.renderId = 0;
                        }
                        aliRtcEngineImpl.nativeSetLocalRenderConfig(nativeHandle, aliRendererConfig, aliVideoTrack.getValue());
                        break;
                    case UPDATE:
                        if (aliRendererConfig == null) {
                            return;
                        }
                        // UPDATE sends the config alone, without any uid or track.
                        aliRtcEngineImpl.nativeUpdateRenderConfig(nativeHandle, aliRendererConfig);
                        break;
                    case UPDATE_LIVE:
                        if (aliRendererConfig == null || TextUtils.isEmpty(uid)) {
                            return;
                        }
                        aliRtcEngineImpl.nativeUpdateLiveStreamingRenderConfig(nativeHandle, aliRendererConfig, uid);
                        break;
                    // A non-empty uid is required here, although the native live call is not given
                    // the uid.
                    case ADD_LIVE:
                        if (aliRendererConfig == null || TextUtils.isEmpty(uid)) {
                            return;
                        }
                        aliRtcEngineImpl.nativeSetLiveStreamingRenderConfig(nativeHandle, aliRendererConfig);
                        break;
                    case REMOVE_LIVE:
                        if (aliRendererConfig != null && aliRendererConfig.displayView != null) {
                            // 主动清空状态，防止JNI渲染
                            aliRendererConfig.displayView = null;
                            aliRendererConfig.renderId = 0;
                        }
                        aliRtcEngineImpl.nativeSetLiveStreamingRenderConfig(nativeHandle, aliRendererConfig);
                        break;
                    default:
                        break;
                }

            } else {
                Log.e("AliRtcViewManager", "processDisplayWindowInternal: mProcessDisplayLock."
                        + "tryLock time out !!");
                LogRouter.logInfo("AliRtcViewManager", "processDisplayWindowInternal: "
                        + "mProcessDisplayLock.tryLock time out !!");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // This check is needed because the lock is held only if tryLock succeeded. Unlocking a
            // lock this thread does not hold would throw IllegalMonitorStateException.
            if (processDisplayLock.isHeldByCurrentThread()) {
                processDisplayLock.unlock();
            }
        }
    }


    /**
     * Acts on whichever group showDebugView last set, and does nothing before that or after
     * showDebugView cleared it. A showType of 0 empties the group and drops the text views.
     * Otherwise the second, third and fourth strings of the record, when non-empty, each go into
     * their own white TextView, in audio, video, network order. The record's first string is never
     * shown.
     */
    static void updateDebugInfo(Context context, int showType, FourStringRecord fourStringRecord) {
        if (debugView == null) {
            return;
        }

        if (showType == 0) {
            debugView.removeAllViews();
            audioDebugText = null;
            videoDebugText = null;
            networkDebugText = null;
            return;
        }

        if (audioDebugText == null) {
            audioDebugText = new TextView(context);
            audioDebugText.setTextColor(Color.WHITE);
        }

        if (videoDebugText == null) {
            videoDebugText = new TextView(context);
            videoDebugText.setTextColor(Color.WHITE);
        }

        if (networkDebugText == null) {
            networkDebugText = new TextView(context);
            networkDebugText.setTextColor(Color.WHITE);
        }

        // The group is emptied only when it is attached to a parent. A detached group keeps its
        // children, so an empty string there leaves that stat's previous text view in place. The
        // removeView calls below lift a text view out before it is re-added, so it is never added
        // twice.
        if (debugView.getParent() != null) {
            debugView.removeAllViews();
        }

        // fourStringRecord must be non-null whenever showType is not 0, since its fields are read
        // without a check.
        if (!TextUtils.isEmpty(fourStringRecord.second) && debugView != null) {
            if (audioDebugText.getParent() != null) {
                ((ViewGroup) audioDebugText.getParent()).removeView(audioDebugText);
            }
            audioDebugText.setText("AudioDebugInfo:" + fourStringRecord.second);
            debugView.addView(audioDebugText);
        }

        if (!TextUtils.isEmpty(fourStringRecord.third) && debugView != null) {
            if (videoDebugText.getParent() != null) {
                ((ViewGroup) videoDebugText.getParent()).removeView(videoDebugText);
            }
            videoDebugText.setText("VideoDebugInfo:" + fourStringRecord.third);
            debugView.addView(videoDebugText);
        }

        if (!TextUtils.isEmpty(fourStringRecord.fourth) && debugView != null) {
            if (networkDebugText.getParent() != null) {
                ((ViewGroup) networkDebugText.getParent()).removeView(networkDebugText);
            }
            networkDebugText.setText("NetWorkDebugInfo:" + fourStringRecord.fourth);
            debugView.addView(networkDebugText);
        }
    }

    /**
     * show stats view on viewGroup
     *
     * @param rootViewGroup   parentView
     * @param showType        type
     * @param channelId   channel_ID
     * @param aliRtcEngine
     */
    public void showDebugView(ViewGroup rootViewGroup, int showType, String channelId, AliRtcEngineImpl aliRtcEngine) {
        // Old children are removed from the previous group before the group is replaced, so
        // switching groups leaves no stale stats behind. Unlike the display methods, the native
        // call below is made without checking nativeHandle.
        if (debugView != null) {
            debugView.removeAllViews();
        }
        if (showType == AliRtcEngine.AliEngineShowDebugViewType.AliEngineShowTypeNone.getValue()) {
            debugView = null;
        } else {
            debugView = rootViewGroup;
        }

        aliRtcEngine.nativeShowDebugView(nativeHandle, channelId, showType);
    }


    /**
     * 绑定直播窗口资源
     */
    void addLiveDisplayWindow(String uid,AliRtcEngine.AliRtcVideoCanvas aliVideoCanvas, AliRtcEngineImpl aliRtcEngineImpl){

        // Live views are stored only under the camera track, so a second add for the same uid
        // replaces the first status. Unlike the remote add, the status gets no track, and the view
        // is not handed the status, so the view need not implement IVideoRenderSink.
        if (aliVideoCanvas == null || (aliVideoCanvas.textureId == 0 && aliVideoCanvas.view == null)) {
            LogRouter.logError("AliRtcViewManager", "addLiveDisplayWindow: canvas is null");
            return;
        }

        if (nativeHandle == 0) {
            return;
        }

        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> musicStatusMap = liveViewStatuses.get(uid);
        if (musicStatusMap == null) {
            musicStatusMap = new HashMap<>();
            liveViewStatuses.put(uid, musicStatusMap);
        }

        AliRtcEngine.AliRtcVideoTrack track = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;

        SophonViewStatus sophonViewStatus = new SophonViewStatus();
        sophonViewStatus.view = new WeakReference<>(aliVideoCanvas.view);
        sophonViewStatus.setVideoCanvas(aliVideoCanvas);
        sophonViewStatus.setUid(uid);
        musicStatusMap.put(track, sophonViewStatus);

        // As on the remote path, a view is preferred over a texture id here, while
        // buildRendererConfig still configures a canvas that has both as a texture.
        if (aliVideoCanvas.view != null) {
            LogRouter.logInfo("AliRtcViewManager", "addLiveDisplayWindow: displayView != null "
                    + "displayView  is isCreate ");
            sophonViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, track, aliVideoCanvas, DisplayAction.ADD_LIVE, aliRtcEngineImpl);
        } else if (aliVideoCanvas.textureId > 0) {
            LogRouter.logInfo("AliRtcViewManager", "addLiveDisplayWindow: videoCanvas.textureId "
                    + "!= 0 videoCanvas.textureId is = " + aliVideoCanvas.textureId);
            sophonViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, track, aliVideoCanvas, DisplayAction.ADD_LIVE, aliRtcEngineImpl);
        }
    }



}
