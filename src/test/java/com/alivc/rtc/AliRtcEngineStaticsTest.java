/*
 * Checks how the engine's static entry points behave while NativeLibraryLoader.loaded is false and
 * after a call loads the library, reading native calls back from the RecordingNativeEngine shadow.
 * The first test resets the loader flag and the recorder, checks the answers given before the
 * load, lets startDnsPreload trigger the load, and then parses the JSON it handed on. The second
 * test points logging at a temporary folder and reads the log file to see which API lines pass the
 * level filter. Both tests write static state and restore only part of it.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.FileDirectoryResolver;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.utils.AlivcLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's static calls before and after the native library is loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class AliRtcEngineStaticsTest {
    /**
     * TemporaryFolder gives each test a fresh directory, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dnsPreloadH5ModeVersionAndErrorsBeforeAndAfterTheLoad() throws Exception {
        // Forces the pre-load path, since an earlier test in the same JVM may already have set the
        // static flag.
        NativeLibraryLoader.loaded = false;
        RecordingNativeEngine.calls.clear();
        // A distinctive version string, so later asserts can tell the engine's answer apart.
        RecordingNativeEngine.sdkVersion = "9.9.9-engine";

        // Before the load, stopDnsPreload answers -1, while the H5 setter succeeds and the getter
        // echoes the stored value.
        assertEquals(-1, AliRtcEngine.stopDnsPreload());
        assertEquals(0, AliRtcEngine.setH5CompatibleMode(1));
        assertEquals(1, AliRtcEngine.getH5CompatibleMode());
        assertEquals("", AliRtcEngine.getErrorDescription(1));
        // The mode is held on the Java side only, so no call with the h5: prefix has been recorded
        // yet.
        assertEquals(null, RecordingNativeEngine.find("h5:"));

        // Bad JSON falls back to {}; the log directory is added either way.
        assertEquals(0, AliRtcEngine.startDnsPreload(context, "{not json"));
        // startDnsPreload is the call that loads the library here and sets the flag.
        assertTrue(NativeLibraryLoader.loaded);
        String logDir = FileDirectoryResolver.getDiskFileDir(context);
        // The recorded call is "dns:" followed by the JSON, so substring(4) strips the
        // four-character prefix before parsing.
        JSONObject extras = new JSONObject(RecordingNativeEngine.find("dns:").substring(4));
        assertEquals(logDir, extras.getString("log_dir_path"));
        // Exactly one key shows that the unparsable input added nothing beyond the log directory.
        assertEquals(1, extras.length());
        AliRtcEngine.startDnsPreload(context, "{\"region\":\"cn\"}");
        // Valid input keeps its own keys, so region survives next to the log directory.
        assertEquals("cn", new JSONObject(RecordingNativeEngine.find("dns:").substring(4)).getString("region"));
        assertEquals(0, AliRtcEngine.stopDnsPreload());

        // The H5 mode kept before the load reaches the engine when it is created.
        AliRtcEngine engine = AliRtcEngine.getInstance(context);
        // The mode 1 set before the load was replayed into the engine when it was created.
        assertEquals("h5:1", RecordingNativeEngine.find("h5:"));
        assertEquals("9.9.9-engine", AliRtcEngine.getSdkVersion());
        engine.destroy();
        // Puts the static mode back to 0 so that later engines start without it.
        AliRtcEngine.setH5CompatibleMode(0);

        // Before a load the last version the engine gave is kept.
        NativeLibraryLoader.loaded = false;
        // With the flag cleared again, the version comes from the value kept earlier instead of
        // from a native call.
        assertEquals("9.9.9-engine", AliRtcEngine.getSdkVersion());
        // Leaves the flag set for whichever test runs next in this JVM.
        NativeLibraryLoader.loaded = true;
    }

    @Test
    public void logSettingsReachTheLogFile() throws Exception {
        // Starting unloaded means the log directory and environment must be held until the engine
        // exists.
        NativeLibraryLoader.loaded = false;
        File dir = new File(tmp.getRoot(), "engine-logs");
        // The directory does not exist yet; the test only expects the log file to appear inside
        // it.
        assertEquals(0, AliRtcEngine.setLogDirPath(dir.getPath()));
        AliRtcEngine.setLogEnv(AliRtcEngine.AliRtcLogEnv.ENV_GLOBAL_DEFAULT);

        AliRtcEngine engine = AliRtcEngine.getInstance(context);
        assertNotNull(engine);
        CountDownLatch replayed = new CountDownLatch(1);
        // Relies on the background thread running tasks in order: once this marker counts down,
        // work queued before it, such as applying the held log settings, has run.
        ThreadUtils.runInBackground(replayed::countDown);
        assertTrue(replayed.await(5, TimeUnit.SECONDS));
        File logFile = new File(dir, AlivcLog.LOG_FILE_NAME);
        assertTrue(logFile.exists());

        // The first API line is written under the old level, the second under the new one.
        AliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelError);
        // Reads the whole file right after the first setLogLevel call returns.
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // The entry line of setLogLevel is written before the new level applies, so it is in the
        // file.
        assertTrue(text.contains("[API]setLogLevel:logLevel:5"));
        // The closing [End] line comes after the switch to Error and is filtered out.
        assertFalse(text.contains("[API][End]setLogLevel"));
        // Restores the Info level so that log lines from later code are not suppressed.
        AliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo);
        engine.destroy();
    }
}
