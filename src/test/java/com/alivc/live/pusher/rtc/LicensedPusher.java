/*
 * Builds an AlivcLivePusher ready for tests without running its init. It writes the private
 * context and config into the pusher's implementation, repeats the setup calls by reflection,
 * joins the pusher to the shared RtcEngineProxy and marks it initialized. The get, set and call
 * helpers turn any reflection failure into an AssertionError, so a renamed member fails the test
 * at once. engineListener and engineNotify read the proxy's private listeners, so tests can fire
 * engine events directly.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;

import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.biz.logreport.core.LiveEventReporter;
import com.alivc.live.biz.manager.ConfigManager;
import com.alivc.live.biz.manager.StreamFrameCounter;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushMonitorLevel;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Puts a pusher in the state its init leaves once the licence check has passed, by the calls
 * {@code doInit} makes around the check (the check itself, the licence info and the crash manager,
 * which {@code doInit} starts only for monitored configs, are left out). Also reaches the engine's
 * listeners, to send events the way the engine does.
 */
final class LicensedPusher {

    static AlivcLivePusher create(Context context, AlivcLivePushConfig config) {
        // Rejected up front, since a monitored config would rely on setup that this method skips.
        if (config.getMonitorLevel() != AlivcLivePushMonitorLevel.NONE) {
            throw new IllegalArgumentException("use a config with monitor level NONE");
        }
        AlivcLivePusher pusher = new AlivcLivePusher();
        AlivcRTCLivePusherImpl impl = impl(pusher);
        set(impl, "mContext", context);
        set(impl, "mAlivcLivePushConfig", config);
        ConfigManager.registerObserver(AlivcLiveMode.AlivcLiveInteractiveMode,
                (ConfigManager.OnConfigurationUpdateObserver) get(impl, "sOnConfigurationUpdateObserver"));
        LiveEventReporter reporter = new LiveEventReporter(context, LiveEventReporter.Scene.SCENE_PUSH);
        reporter.attach(impl, config);
        set(impl, "mLiveEventReporter", reporter);
        ((StreamFrameCounter) get(impl, "audioStreamFrameCounter")).reset();
        ((StreamFrameCounter) get(impl, "videoStreamFrameCounter")).reset();
        call(impl, "setDefaultValues");
        call(impl, "registerCallbackHandlers");
        // The proxy is a single shared instance, so every pusher made here registers with the same
        // listeners that engineListener and engineNotify return.
        RtcEngineProxy proxy = RtcEngineProxy.getInstance();
        proxy.addPushListener(impl);
        // isInitialized is set only after the engine setup returns, as the last step.
        proxy.setupEngineWithConfig(context, config);
        set(impl, "isInitialized", true);
        return pusher;
    }

    static AlivcLivePushConfig config() {
        AlivcLivePushConfig config = new AlivcLivePushConfig();
        config.setMonitorLevel(AlivcLivePushMonitorLevel.NONE);
        return config;
    }

    static AlivcRTCLivePusherImpl impl(AlivcLivePusher pusher) {
        return (AlivcRTCLivePusherImpl) get(pusher, "impl");
    }

    static AliRtcEngineEventListener engineListener() {
        return (AliRtcEngineEventListener) get(RtcEngineProxy.getInstance(), "engineEventListener");
    }

    static AliRtcEngineNotify engineNotify() {
        return (AliRtcEngineNotify) get(RtcEngineProxy.getInstance(), "engineNotify");
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField searches only the runtime class, not its superclasses, so a field
        // declared in a parent is not found and fails as an AssertionError.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void call(Object target, String name) {
        try {
            // Only no-argument methods can be called. An exception thrown by the method itself
            // arrives wrapped in InvocationTargetException and also becomes an AssertionError.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
