/*
 * Watches device and app state for one RTC engine and forwards changes to it. start launches a
 * background thread that, for a main monitor only, turns on app front/back tracking, shared CPU
 * and memory sampling, orientation sensing, a configuration-change receiver and network
 * monitoring; every monitor then pushes an initial view orientation and registers a network
 * observer. stop waits briefly for that thread, then switches the same pieces off in the same
 * order. Reports to native code go through the engine held by a weak reference and only while a
 * non-zero native callback handle is set. The CPU and memory monitors are static, so all instances
 * share them.
 */
package com.alivc.rtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import com.alivc.rtc.log.LogRouter;

public class DeviceMonitor {
    private static final String TAG = "b";

    /**
     * Shared by every instance and guarded by cpuMonitorLock; the first main monitor to enable it
     * creates it, and any main monitor that disables it resets it for everyone.
     */
    private static DeviceMonitor2 cpuMemoryMonitor = null;

    private WeakReference<AliRtcEngineImpl> engineRef;

    /**
     * Only a main monitor switches the process-wide listeners and shared monitors; other instances
     * just push orientation and observe the network.
     */
    private boolean isMainMonitor = false;
    private AppFrontBackHelper appFrontBackHelper = null;

    private static final Object memoryMonitorLock = new Object();
    private static org.webrtc.utils.MemoryMonitor memoryMonitor = null;

    private final Object callbackLock = new Object();

    /**
     * Handle used for state reports; 0 means reports are dropped.
     */
    private volatile long nativeCallback = 0;
    private long nativeEngine;

    private static final Object cpuMonitorLock = new Object();

    /**
     * JSON built once by getOsInfo and reused; stays empty until a build succeeds.
     */
    private static String osInfo = "";

    /**
     * Serializes start and stop, so started and setupThread change together.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private Thread setupThread;
    private volatile boolean started = false;

    private OrientationEventListener orientationListener;
    private BroadcastReceiver configReceiver;
    private boolean orientationEnabled = false;

    /**
     * 0 means no observer is registered with NetworkStateReceiver.
     */
    private long networkCallbackId = 0;

    public DeviceMonitor() {
        LogRouter.logDebug(TAG, "Create");
        isMainMonitor = false;
    }

    /**
     * Every report reads the handle while holding callbackLock, so once this returns no report is
     * still using the old handle; passing 0 silences them.
     */
    public void setNativeCallback(long nativeCallback) {
        LogRouter.logDebug(TAG, "SetNativeCB: " + nativeCallback);

        synchronized (callbackLock) {
            this.nativeCallback = nativeCallback;
        }
    }

    /**
     * The flag is read only when start's setup thread runs, so changing it after that does not
     * turn the orientation listener on or off.
     */
    public void setOrientationMonitorEnabled(boolean enabled) {
        LogRouter.logDebug(TAG, "setEnabledOrientationEventMonitor: " + enabled);

        orientationEnabled = enabled;
    }

    /**
     * Repeated calls while started return at once. The setup runs on a thread named
     * App-MonitorSetup, so the caller does not wait for the listeners to be registered.
     */
    public void start(AliRtcEngineImpl engineImpl, long nativeEngine, boolean isMainMonitor) {
        LogRouter.logInfo(TAG, "start with nativeEngine: " + nativeEngine + ", isMainMonitor: " + isMainMonitor);

        lock.lock();

        try {
            if (started) {
                return;
            }

            this.isMainMonitor = isMainMonitor;
            engineRef = new WeakReference<>(engineImpl);

            this.nativeEngine = nativeEngine;

            setupThread = new Thread(() -> {
                Context context = org.webrtc.ali.ContextUtils.getApplicationContext();

                if (this.isMainMonitor) {
                    switchAppStateMonitor(context, true);
                    switchCpuAndMemoryMonitor(context, true);
                    switchOrientationEventMonitor(context, orientationEnabled);
                    switchOrientationBroadcastMonitor(context, true);
                    switchNetworkMonitor(context, true);
                }

                // Runs for main and non-main monitors alike, pushing the current orientation
                // before network changes start arriving.
                engineImpl.updateViewOrientation(true);

                registerNetworkCallback();
            }, "App-MonitorSetup");

            setupThread.start();

            // Set before the setup thread finishes, so stop may run while setup is still in
            // progress; stop deals with that by joining the thread.
            started = true;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing unless start ran. Teardown happens under the same lock as start, so the two
     * cannot overlap.
     */
    public void stop() {
        LogRouter.logInfo(TAG, "stop with nativeEngine: " + nativeEngine + ", isMainMonitor: " + isMainMonitor);

        lock.lock();

        try {
            if (!started) {
                return;
            }

            Context context = org.webrtc.ali.ContextUtils.getApplicationContext();

            // Waits at most 2000 ms for setup so that the switches below normally undo listeners
            // that setup already installed; after the timeout, stop continues anyway.
            if (setupThread.isAlive()) {
                try {
                    setupThread.join(2 * 1000);
                }
                catch (InterruptedException e) {
                    LogRouter.logError(TAG, "wait device monitor setup finish error: " + e);
                }
            }

            setupThread = null;

            // Same five switches as start, turned off in the same order.
            if (isMainMonitor) {
                switchAppStateMonitor(context, false);
                switchCpuAndMemoryMonitor(context, false);
                switchOrientationEventMonitor(context, false);
                switchOrientationBroadcastMonitor(context, false);
                switchNetworkMonitor(context, false);
            }

            unregisterNetworkCallback();

            started = false;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * The weak reference does not keep the engine alive; if it has been collected, or no native
     * handle is set, the report is skipped.
     */
    private void reportAppBackgroundState(boolean inBackground) {
        synchronized (callbackLock) {
            AliRtcEngineImpl engine = engineRef.get();

            if (nativeCallback != 0 && engine != null) {
                engine.nativeReportAppBackgroundState(nativeCallback, inBackground);
            }
        }
    }

    private void switchAppStateMonitor(Context context, boolean enabled) {
        LogRouter.logDebug(TAG, "switchAppStateMonitor: " + enabled);
        if (enabled) {
            // A new helper is made on each enable; the disable branch unbinds it and clears the
            // field.
            appFrontBackHelper = new AppFrontBackHelper();
            // The cast assumes the context from org.webrtc.ali.ContextUtils.getApplicationContext()
            // is the Application; any other Context type throws ClassCastException.
            appFrontBackHelper.bindApplication((Application) context, new AppFrontBackHelper.OnAppStatusListener() {
                @Override
                public void onFront() {
                    LogRouter.logInfo(TAG, "applicationWillBecomeActive ==");

                    // The native active/resign calls are made only from Android 9 on. The
                    // background-state report below is sent either way.
                    if (org.webrtc.utils.SystemVersion.isPieOrNewer()) {
                        AliRtcEngineImpl engine = engineRef.get();

                        if (engine != null) {
                            engine.nativeApplicationWillBecomeActive(nativeEngine);
                        }
                    }

                    reportAppBackgroundState(false);
                }

                @Override
                public void onBack() {
                    LogRouter.logInfo(TAG, "applicationWillResignActive ==");

                    if (org.webrtc.utils.SystemVersion.isPieOrNewer()) {
                        AliRtcEngineImpl engine = engineRef.get();

                        if (engine != null) {
                            engine.nativeApplicationWillResignActive(nativeEngine);
                        }
                    }

                    reportAppBackgroundState(true);
                }
            });

        }
        else {
            // The null check turns a second disable into a no-op.
            if (appFrontBackHelper != null) {
                appFrontBackHelper.unBindApplication((Application) context);
                appFrontBackHelper = null;
            }
        }
    }

    /**
     * Returns 0 when no shared monitor exists, for example before any main monitor started or
     * after one stopped.
     */
    static public float getMemoryUsage() {
        synchronized (cpuMonitorLock) {
            DeviceMonitor2 monitor = cpuMemoryMonitor;

            if (monitor == null) {
                return 0;
            }
            else {
                return monitor.getCpuLoad();
            }
        }
    }

    static public float getCpuUsage() {
        synchronized (cpuMonitorLock) {
            DeviceMonitor2 monitor = cpuMemoryMonitor;

            if (monitor == null) {
                return 0;
            }
            else {
                return monitor.getProcessLoad();
            }
        }
    }

    /**
     * The memory getters below follow the same pattern under memoryMonitorLock and return 0 when
     * no memory monitor is running.
     */
    static public long getMemoryUsedKb() {
        synchronized (memoryMonitorLock) {
            org.webrtc.utils.MemoryMonitor monitor = memoryMonitor;

            if (monitor == null) {
                return 0;
            }
            else {
                return monitor.getUsedKb();
            }
        }
    }

    static public long getMemoryTotalKb() {
        synchronized (memoryMonitorLock) {
            org.webrtc.utils.MemoryMonitor monitor = memoryMonitor;

            if (monitor == null) {
                return 0;
            }
            else {
                return monitor.getTotalKb();
            }
        }
    }

    static public long getMemoryPeakKb() {
        synchronized (memoryMonitorLock) {
            org.webrtc.utils.MemoryMonitor monitor = memoryMonitor;

            if (monitor == null) {
                return 0;
            }
            else {
                return monitor.getPeakKb();
            }
        }
    }

    private void switchCpuAndMemoryMonitor(Context context, boolean enabled) {
        LogRouter.logDebug(TAG, "switchCpuAndMemoryMonitor: " + enabled);
        if (enabled) {
            int interval = 0;

            {
                AliRtcEngineImpl engine = engineRef.get();

                if (engine != null) {
                    // If the engine has already been collected, interval stays 0 and both monitors
                    // are started with 0.
                    interval = engine.nativeGetCpuAndMemInterval(nativeEngine);
                }
            }

            LogRouter.logInfo(TAG,"begin cpu & memory monitor with interval = " + interval);

            // A negative interval from native code, such as -1, leaves both monitors unset, so the
            // static getters keep returning 0.
            if (interval < 0) {
                return;
            }

            synchronized (cpuMonitorLock) {
                // Only the first creator starts the monitor; a later enable that gets a different
                // interval keeps the first interval.
                if (cpuMemoryMonitor == null) {
                    cpuMemoryMonitor = new DeviceMonitor2();
                    cpuMemoryMonitor.startMonitor(context, interval);
                }
            }

            synchronized (memoryMonitorLock) {
                if (memoryMonitor == null) {
                    memoryMonitor = new org.webrtc.utils.MemoryMonitor(context);
                    memoryMonitor.start(interval);
                }
            }

            LogRouter.logInfo(TAG,"end cpu & memory monitor with interval = " + interval);
        }
        else {
            // Tears down the shared monitors even if another started instance is still using them.
            synchronized (cpuMonitorLock) {
                if(cpuMemoryMonitor != null) {
                    cpuMemoryMonitor.reset();
                    cpuMemoryMonitor = null;
                }
            }

            synchronized (memoryMonitorLock) {
                if (memoryMonitor != null) {
                    memoryMonitor.stop();
                    memoryMonitor = null;
                }
            }
        }
    }

    /**
     * Builds a JSON description of the OS, device, network access, carrier, CPU, screen and
     * memory, caches it and returns the cached string on later calls.
     */
    static String getOsInfo(Context context) {
        try {
            // Fast path without a lock; the check is repeated under the class lock so that two
            // threads do not both build the string.
            if (!osInfo.isEmpty()) {
                return osInfo;
            }

            synchronized (DeviceMonitor.class) {
                if (osInfo.isEmpty()) {
                    JSONObject jsObj = new JSONObject();

                    jsObj.putOpt("os_name", "android");
                    jsObj.putOpt("os_sdk", Build.VERSION.SDK_INT);
                    jsObj.putOpt("os_version", Build.VERSION.RELEASE);
                    jsObj.putOpt("os_cpuabi", Build.CPU_ABI);
                    jsObj.putOpt("devicename", Build.MODEL);
                    jsObj.putOpt("brand", Build.BRAND);
                    jsObj.putOpt("platform", Build.HARDWARE);
                    jsObj.putOpt("access", DeviceInfoUtil.getNetworkAccessType(context.getApplicationContext()));
                    jsObj.putOpt("carrier", DeviceInfoUtil.getCarrierName(context));
                    jsObj.putOpt("cpu_type", DeviceInfoUtil.getCpuType());
                    jsObj.putOpt("udid", "ffffffffffffffffffffffff");
                    jsObj.putOpt("screen_resolution", DeviceInfoUtil.getScreenWidth(context) + "x" + DeviceInfoUtil.getScreenHeight(context));
                    jsObj.putOpt("physical_memory", String.valueOf(DeviceInfoUtil.getPhysicalMemory(context)));

                    String result = jsObj.toString();

                    // An empty result is returned without being cached, so the next call tries
                    // again.
                    if (result.isEmpty()) {
                        return "";
                    }

                    osInfo = result;

                    return result;
                }

                return osInfo;
            }
        }
        catch (Exception e) {
            // Any failure while gathering fields returns "" and leaves the cache empty, so a later
            // call rebuilds it.
            e.printStackTrace();

            LogRouter.logError(TAG, "GetOSInfoError: " + e);

            return "";
        }
    }

    /**
     * Starts or stops monitoring on the NetworkStateReceiver singleton; the observer itself is
     * added separately in registerNetworkCallback.
     */
    private void switchNetworkMonitor(Context context, boolean enabled) {
        LogRouter.logDebug(TAG, "switchNetworkMonitor: " + enabled);

        if (enabled) {
            NetworkStateReceiver.getInstance().startMonitoring(context);
        }
        else {
            NetworkStateReceiver.getInstance().stopMonitoring(context);
        }
    }

    private void registerNetworkCallback() {
        LogRouter.logDebug(TAG, "registerNetworkCallback");

        // A non-zero id means an observer is already registered, so a repeat call does not add a
        // second one.
        if (networkCallbackId != 0) {
            return;
        }

        networkCallbackId = NetworkStateReceiver.getInstance().addObserver(new NetworkStateReceiver.NetworkChangeObserver() {
            @Override
            public void onNetworkAvailabilityChanged(NetworkInfo networkInfo, boolean available) {
                LogRouter.logInfo(TAG, "onNetworkAvailableChanged: " + available);

                // The handle and engine are checked under callbackLock, so setNativeCallback
                // cannot swap the handle in the middle of a report.
                synchronized (callbackLock) {
                    AliRtcEngineImpl engine = engineRef.get();

                    if (nativeCallback != 0 && engine != null) {
                        // 0 = online, 1 = offline
                        engine.nativeSetCurrentNetworkStatus(nativeCallback, available ? 0 : 1);
                    }
                }
            }

            @Override
            public void onNetworkTypeChanged(NetworkInfo networkInfo, NetworkStateReceiver.NetworkType networkType) {
                LogRouter.logInfo(TAG, "onNetworkTypeChanged :" + networkType);

                synchronized (callbackLock) {
                    AliRtcEngineImpl engine = engineRef.get();

                    if (nativeCallback != 0 && engine != null) {
                        // These types are not reported to the native engine
                        if (networkType.ordinal() == NetworkStateReceiver.NetworkType.NetworkType_UNKNOWN_CELLULAR.ordinal() ||
                            networkType.ordinal() == NetworkStateReceiver.NetworkType.NetworkType_BLUETOOTH.ordinal() ||
                            networkType.ordinal() == NetworkStateReceiver.NetworkType.NetworkType_NONE.ordinal()) {
                            return;
                        }

                        // The enum ordinal is sent as the type value, so the order of NetworkType
                        // constants is the numeric contract with native code, and reordering them
                        // changes the values reported.
                        engine.nativeSetCurrentNetworkType(nativeCallback, networkType.ordinal());
                    }
                }
            }
        });
    }

    /**
     * Clearing the id allows a later start to register a new observer.
     */
    private void unregisterNetworkCallback() {
        LogRouter.logDebug(TAG, "unregisterNetworkCallback");

        if (networkCallbackId != 0) {
            NetworkStateReceiver.getInstance().removeObserver(networkCallbackId);

            networkCallbackId = 0;
        }
    }

    private void switchOrientationEventMonitor(Context context, boolean enabled) {
        LogRouter.logDebug(TAG, "switchOrientationEventMonitor: " + enabled);

        if (enabled) {
            if (orientationListener == null) {
                // Built lazily and reused; SENSOR_DELAY_UI sets the sensor rate that drives
                // onOrientationChanged.
                orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        AliRtcEngineImpl engine = engineRef.get();

                        if (orientation == ORIENTATION_UNKNOWN || engine == null) {
                            return;
                        }

                        // Only angles inside four 40-degree bands around 0, 90, 180 and 270
                        // trigger an update. For example, 75 falls in 70 to 110 and counts as
                        // landscape, 350 counts as portrait, and 45 lies between bands and is
                        // ignored.
                        boolean portrait = orientation > 340 || orientation < 20;
                        boolean landscape = orientation > 70 && orientation < 110;
                        boolean portraitReverse = orientation > 160 && orientation < 200;
                        boolean landscapeReverse = orientation > 250 && orientation < 290;

                        if (!(portrait || landscape || portraitReverse || landscapeReverse)) {
                            return;
                        }

                        LogRouter.logDebug(TAG, "onOrientationChanged: " + orientation);

                        // Passes false, whereas start's initial push passes true.
                        engine.updateViewOrientation(false);
                    }
                };
            }

            // On devices without a usable sensor the listener stays created but disabled, and only
            // a warning is logged.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                LogRouter.logWarn(TAG, "[v]Can't Detect Orientation");
            }
        }
        else {
            if (orientationListener != null) {
                orientationListener.disable();
                LogRouter.logInfo(TAG, "[v]enableOrientation disable");
                // Nulled so that the next enable builds a fresh listener.
                orientationListener = null;
            }
        }
    }

    private void switchOrientationBroadcastMonitor(Context context, boolean enabled) {
        LogRouter.logDebug(TAG, "switchOrientationBroadcastMonitor: " + enabled);

        if (enabled) {
            // Registers only once; a second enable while the receiver exists does nothing.
            if (configReceiver == null) {
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        AliRtcEngineImpl engine = engineRef.get();

                        // Besides filtering by the registered action, this checks that the engine
                        // is still alive before asking it to update the view orientation.
                        if (action != null && action.equals(Intent.ACTION_CONFIGURATION_CHANGED) && engine != null) {
                            LogRouter.logDebug(TAG, "BroadcastReceiver.onReceive");

                            engine.updateViewOrientation(false);
                        }
                    }
                };

                IntentFilter filter = new android.content.IntentFilter();
                filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

                // start and stop both use the context from ContextUtils, so unregister is called
                // on the same context that this registration used.
                context.registerReceiver(configReceiver, filter);

                LogRouter.logInfo(TAG,"registerBroadcaster done!");
            }
        }
        else {
            if (configReceiver != null) {
                // Unregistered and nulled so that a later enable registers a new receiver.
                context.unregisterReceiver(configReceiver);

                configReceiver = null;

                LogRouter.logInfo(TAG,"unregisterBroadcaster done!");
            }
        }
    }
}
