/*
 * Exercises the device monitor that each engine starts, using Robolectric to drive activity
 * lifecycle, broadcasts and system services. setUp fixes total memory at 4 GiB before creating the
 * engine, then joins the monitor's private setup thread so that its work is done before a test
 * begins. Lifecycle and broadcast effects are checked through the calls the RecordingNativeEngine
 * shadow records, and sampled values through DeviceMonitor's static getters. Main-looper work is
 * idled before asserting.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.ali.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device monitor the engine starts: foreground and background, CPU and memory, orientation,
 * OS info and network changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class DeviceMonitoringTest {
    private Context context;
    private AliRtcEngine engine;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        RecordingNativeEngine.calls.clear();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 × 1024³ = 4294967296 bytes; the tests expect it back as 4194304 KB and as the raw byte
        // string.
        memoryInfo.totalMem = 4L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        engine = AliRtcEngine.getInstance(context);
        // Reaches the private setupThread by reflection; join(5000) waits at most five seconds and
        // does not fail if the thread is still running.
        Thread setup = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mDeviceMonitor"), "setupThread");
        setup.join(5000);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms up to 300 times, about three seconds, and stops early once the
        // condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more, so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void foregroundAndBackgroundReachTheEngine() {
        // setup() takes the activity through create, start and resume, which the monitor reports
        // as active and not in background.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("active", RecordingNativeEngine.find("active"));
        assertEquals("background:false", RecordingNativeEngine.find("background:"));
        // Pausing and stopping the only activity sends the app to background, so resign and
        // background:true are recorded.
        activity.pause().stop();
        assertEquals("resign", RecordingNativeEngine.find("resign"));
        assertEquals("background:true", RecordingNativeEngine.find("background:"));
    }

    @Test
    public void cpuAndMemoryAreSampled() throws InterruptedException {
        // Samples are taken off the test thread, so it waits until both used memory and usage are
        // non-zero.
        waitFor(() -> DeviceMonitor.getMemoryUsedKb() > 0 && DeviceMonitor.getMemoryUsage() > 0);
        // 4294967296 bytes / 1024 = 4194304 KB.
        assertEquals(4L * 1024 * 1024, DeviceMonitor.getMemoryTotalKb());
        assertTrue(DeviceMonitor.getMemoryPeakKb() >= DeviceMonitor.getMemoryUsedKb());
        // Usage is a percentage, so it stays at or below 100.
        assertTrue(DeviceMonitor.getMemoryUsage() <= 100f);
        assertTrue(DeviceMonitor.getCpuUsage() >= 0f && DeviceMonitor.getCpuUsage() <= 100f);
    }

    @Test
    public void configurationChangeUpdatesTheOrientation() throws InterruptedException {
        RecordingNativeEngine.calls.clear();
        // Setting the static orientation field to -1 makes the orientation seen on the broadcast
        // count as a change.
        ReflectionHelpers.setStaticField(AliRtcEngineImpl.class, "mCheckOrientation", -1);
        context.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // Runs the broadcast receiver on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CountDownLatch posted = new CountDownLatch(1);
        // The marker task on the background thread gives the orientation report queued there time
        // to run; the await result itself is not checked.
        ThreadUtils.runInBackground(posted::countDown);
        posted.await(5, TimeUnit.SECONDS);
        assertNotNull(RecordingNativeEngine.find("orientation:"));
    }

    @Test
    public void osInfoDescribesTheDevice() throws Exception {
        // The description is built once per process; an earlier engine may have built it.
        ReflectionHelpers.setStaticField(DeviceMonitor.class, "osInfo", "");
        JSONObject info = new JSONObject(DeviceMonitor.getOsInfo(context));
        assertEquals("android", info.getString("os_name"));
        assertEquals(35, info.getInt("os_sdk"));
        // The resolution is width x height written in digits.
        assertTrue(info.getString("screen_resolution").matches("\\d+x\\d+"));
        // Physical memory is reported in bytes as a decimal string, matching the value set in
        // setUp.
        assertEquals(String.valueOf(4L * 1024 * 1024 * 1024), info.getString("physical_memory"));
    }

    @Test
    public void networkChangesReachTheEngine() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected LTE mobile network, which the receiver reports as the 4G network type.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The network type reaches the engine as the enum's ordinal.
        assertEquals("networkType:" + NetworkStateReceiver.NetworkType.NetworkType_4G.ordinal(), RecordingNativeEngine.find("networkType:"));

        // With no active network, the receiver records a networkStatus call instead of a type.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("networkStatus:1", RecordingNativeEngine.find("networkStatus:"));
    }
}
