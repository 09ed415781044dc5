package com.alivc.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native RTC engine (the bundled native library), which can't be had here. A
 * Robolectric shadow of AliRtcEngineImpl's native methods, registered in robolectric.properties;
 * every native method it leaves alone answers its default (0, false, null).
 *
 * It does what the engine's Java side needs to run its jobs: create returns a handle and keeps the
 * callback object; a join puts the engine in a call and answers on the engine's thread with the
 * join result (event 3: code 0, the channel and user it was handed, the time it took); a leave ends
 * the call and answers with the leave result (event 4: status 0 and stats whose call duration is
 * the time since the join); a destroy reports its completion; a user asked about is described by
 * the id it was asked with; the version asked for is the one the Java layer declares.
 */
@Implements(value = AliRtcEngineImpl.class, isInAndroidSdk = false)
public class NativeEngineStandIn {
    private static final int EVENT_JOIN_RESULT = 3;
    private static final int EVENT_LEAVE_RESULT = 4;
    private static final AtomicLong nextHandle = new AtomicLong(0x1000);
    private static final ExecutorService engineThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "NativeEngineStandIn");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private AliRtcEngineImpl engine;
    private AliRtcEngineNativeCallback callback;
    private volatile boolean inCall = false;
    private volatile long joinTimeMs = 0;

    @Implementation
    protected long nativeCreate(Object callbackObject, String rtcConfig) {
        callback = (AliRtcEngineNativeCallback) callbackObject;
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected long nativeCreateChannel(Object callbackObject, String rtcConfig) {
        return nativeCreate(callbackObject, rtcConfig);
    }

    @Implementation
    protected void nativeDestroy(long nativePtr, AliRtcEngine.AliRtcDestroyCompletionObserver observer) {
        inCall = false;
        engineThread.execute(() -> engine.OnDestroyCompletionJNI());
    }

    @Implementation
    protected static String nativeGetSDKVersion() {
        return "7.11.0.04081536";
    }

    @Implementation
    protected int nativeJoinChannel(long nativePtr, AliRtcAuthInfo authInfo, String userName) {
        return join(authInfo.channelId, authInfo.userId);
    }

    /** The Java side hands the token, the channel and the user in this order. */
    @Implementation
    protected int nativeJoinChannelV2(long nativePtr, String token, String channelId, String userId, String userName) {
        return join(channelId, userId);
    }

    @Implementation
    protected int nativeJoinChannelV3(long nativePtr, String token, AliRtcEngine.AliRTCSdkChannelParam channelParam) {
        return join(channelParam.channelId, channelParam.userId);
    }

    @Implementation
    protected int nativeJoinChannelV4(long nativePtr, String token, AliRtcEngine.AliRTCSdkChannelParam channelParam,
                                      AliRtcEngine.AliRTCSdkAIAgentParam aiAgentParam) {
        return join(channelParam.channelId, channelParam.userId);
    }

    @Implementation
    protected int nativeLeaveChannel(long nativePtr, long timeoutMs) {
        long durationSec = inCall ? (System.currentTimeMillis() - joinTimeMs) / 1000 : 0;
        inCall = false;
        ByteBuffer parcel = ByteBuffer.allocate(4 + 10 * 8 + 2 * 4).order(ByteOrder.BIG_ENDIAN);
        parcel.putInt(0);
        // sent/received kbps and bytes, CPU, video kbps: nothing was sent or received.
        parcel.putLong(0).putLong(0).putLong(0).putLong(0).putInt(0).putInt(0).putLong(0).putLong(0);
        parcel.putLong(durationSec);
        parcel.putLong(0).putLong(0).putLong(0);
        byte[] data = parcel.array();
        engineThread.execute(() -> callback.OnEventNotifyJNI2(EVENT_LEAVE_RESULT, data));
        return 0;
    }

    @Implementation
    protected boolean nativeIsInCall(long nativePtr) {
        return inCall;
    }

    @Implementation
    protected AliRtcRemoteUserInfo nativeGetUserInfo(long nativePtr, String uid) {
        AliRtcRemoteUserInfo info = new AliRtcRemoteUserInfo();
        info.userId = uid;
        return info;
    }

    private int join(String channelId, String userId) {
        long start = System.currentTimeMillis();
        inCall = true;
        joinTimeMs = start;
        engineThread.execute(() -> {
            byte[] channel = channelId.getBytes(StandardCharsets.UTF_8);
            byte[] user = userId.getBytes(StandardCharsets.UTF_8);
            ByteBuffer parcel = ByteBuffer.allocate(4 + 2 + channel.length + 2 + user.length + 4).order(ByteOrder.LITTLE_ENDIAN);
            parcel.putInt(0).putShort((short) channel.length).put(channel).putShort((short) user.length).put(user)
                    .putInt((int) (System.currentTimeMillis() - start));
            callback.OnEventNotifyJNI2(EVENT_JOIN_RESULT, parcel.array());
        });
        return 0;
    }
}
