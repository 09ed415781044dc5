/*
 * Checks that log settings and lines given to LogRouter before the native library is loaded are
 * kept, then applied once NativeLibraryLoader.load runs. Each test resets
 * NativeLibraryLoader.loaded to false and points the log directory into a temporary folder. It
 * then loads, waits for the background queue and reads the file that AlivcLog names. Tests that
 * raise the level to 5 put it back to 3 at the end, so the next test starts from that level.
 */
package com.alivc.rtc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.alivc.rtc.loader.NativeLibraryLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.utils.AlivcLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogRouterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Posts a task behind the load's background work and waits up to 5 seconds for it to run; the
     * test relies on that queue running tasks in order.
     */
    private static void drainBackgroundQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runInBackground(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void settingsAndLinesBeforeLoadAreReplayedIntoTheLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the flag reset, LogRouter treats the library as not yet loaded, so the next lines
        // are held in pendingLog.
        NativeLibraryLoader.loaded = false;
        File dir = new File(tmp.getRoot(), "rtc-logs");

        // Setting the directory returns 0 but creates nothing yet: the directory still does not
        // exist after a line is logged.
        assertEquals(0, LogRouter.setLogDirPath(dir.getPath()));
        LogRouter.setLogEnv(2);
        LogRouter.logInfo("LogRouterTest", "line before the load");
        assertFalse(dir.exists());
        assertTrue(LogRouter.pendingLog.toString().contains("line before the load"));

        // load with a null second argument returns true here; the replay into the file is finished
        // only once the background queue has drained.
        assertTrue(NativeLibraryLoader.load(context, null));
        drainBackgroundQueue();

        File logFile = new File(dir, AlivcLog.LOG_FILE_NAME);
        assertEquals(logFile, AlivcLog.getLogFile());
        assertTrue(read(logFile).contains("line before the load"));

        LogRouter.logWarn("LogRouterTest", "line after the load");
        // After the load a line reaches the file at once, formatted as level letter, slash, tag,
        // colon, message.
        assertTrue(read(logFile).contains("W/LogRouterTest: line after the load"));

        // Error level: info lines stay out of the file, errors go in.
        LogRouter.changeLogLevel(5);
        LogRouter.logInfo("LogRouterTest", "filtered info");
        LogRouter.logError("LogRouterTest", "kept error");
        String text = read(logFile);
        assertFalse(text.contains("filtered info"));
        assertTrue(text.contains("E/LogRouterTest: kept error"));
        LogRouter.changeLogLevel(3);
    }

    @Test
    public void levelSetBeforeLoadHoldsAfterIt() throws Exception {
        NativeLibraryLoader.loaded = false;
        File dir = new File(tmp.getRoot(), "level-logs");
        LogRouter.setLogDirPath(dir.getPath());
        // The level is set before the load; the checks below show it still holds after the load
        // rather than being reset.
        LogRouter.changeLogLevel(5);
        assertTrue(NativeLibraryLoader.load(RuntimeEnvironment.getApplication(), null));
        drainBackgroundQueue();

        LogRouter.logInfo("LogRouterTest", "info after an early error level");
        LogRouter.logError("LogRouterTest", "error after an early error level");
        String text = read(new File(dir, AlivcLog.LOG_FILE_NAME));
        assertFalse(text.contains("info after an early error level"));
        assertTrue(text.contains("error after an early error level"));
        LogRouter.changeLogLevel(3);
    }
}
