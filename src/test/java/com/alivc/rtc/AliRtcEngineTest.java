/*
 * Drives one engine through its life cycle on top of the RecordingNativeEngine shadow. getInstance
 * returns the same object until destroy, join and leave results come back through the listener and
 * notify set on the engine, and a destroyed engine refuses further calls. Each test clears the
 * recorded calls first. tearDown destroys the engine left in the field, so the next getInstance
 * builds a new one. The static authInfo helper builds the credentials that this class and
 * EngineControlsTest pass to join, refresh, switch and relay.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alivc.rtc.loader.NativeLibraryLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Creating the engine, a call through join and leave, destroying it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class AliRtcEngineTest {
    private Context context;
    private AliRtcEngine engine;
    /**
     * Collects callbacks as text, so a test can wait for a count of them and compare the newest
     * one.
     */
    private final EngineEvents events = new EngineEvents();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RecordingNativeEngine.calls.clear();
    }

    @After
    public void tearDown() {
        // The null check covers tests that never set the field, such as the one that keeps its
        // engine in a local.
        if (engine != null) {
            engine.destroy();
        }
    }

    public static AliRtcAuthInfo authInfo(String channel, String user) {
        AliRtcAuthInfo info = new AliRtcAuthInfo();
        info.appId = "app";
        info.channelId = channel;
        info.userId = user;
        info.nonce = "nonce";
        info.token = "token";
        // Only channelId and userId vary between callers, and those two are what the join events
        // echo back.
        info.timestamp = 1700000000L;
        return info;
    }

    @Test
    public void oneEngineIsCreatedAndDestroyTellsTheObserver() throws InterruptedException {
        engine = AliRtcEngine.getInstance(context);
        assertNotNull(engine);
        assertTrue(NativeLibraryLoader.loaded);
        // A second call while the first engine is alive hands back the same object.
        assertSame(engine, AliRtcEngine.getInstance(context));

        CountDownLatch destroyed = new CountDownLatch(1);
        // The destroy overload runs the given callback when teardown finishes, and the latch waits
        // up to five seconds for it.
        engine.destroy(destroyed::countDown);
        assertTrue(destroyed.await(5, TimeUnit.SECONDS));
        AliRtcEngine next = AliRtcEngine.getInstance(context);
        // After destroy a new engine is built; it is kept in the field so that tearDown destroys
        // it.
        assertNotSame(engine, next);
        engine = next;
    }

    @Test
    public void joinAndLeaveAreAnsweredThroughTheListener() throws InterruptedException {
        engine = AliRtcEngine.getInstance(context);
        engine.setRtcEngineEventListener(events.listener);
        engine.setRtcEngineNotify(events.notify);

        // The latch is armed before the call, so an answer arriving on another thread is not
        // missed.
        events.expect(1);
        assertEquals(0, engine.joinChannel(authInfo("channel-a", "user-a"), "Alice"));
        events.await();
        assertEquals("join:0,channel-a,user-a", events.last());
        assertTrue(engine.isInCall());
        // A refresh with the same channel and user is accepted while in the call.
        assertEquals(0, engine.refreshAuthInfo(authInfo("channel-a", "user-a")));

        events.expect(1);
        assertEquals(0, engine.leaveChannel());
        events.await();
        // Result 0, call duration 0 and CPU usage 0.0, in the text layout that EngineEvents
        // writes.
        assertEquals("leave:0,0,0.0", events.last());
        assertFalse(engine.isInCall());

        // The token form hands the channel and user on in the same way.
        events.expect(1);
        assertEquals(0, engine.joinChannel("token", "channel-b", "user-b", "Bob"));
        events.await();
        assertEquals("join:0,channel-b,user-b", events.last());
        // The switch is tried while the token join is still active.
        assertEquals(0, engine.switchChannel(authInfo("channel-c", "user-b")));
    }

    @Test
    public void callsAfterDestroyAreRefused() {
        // Kept in a local so that tearDown does not destroy it a second time.
        AliRtcEngine destroyed = AliRtcEngine.getInstance(context);
        destroyed.destroy();
        assertEquals(-1, destroyed.joinChannel(authInfo("channel-a", "user-a"), "Alice"));
        assertEquals(-1, destroyed.leaveChannel());
        assertEquals(-1, destroyed.startPreview());
        assertEquals(-1, destroyed.setAudioOnlyMode(true));
        assertFalse(destroyed.isInCall());
        // The refused audio-only call never reached the recorder.
        assertEquals(null, RecordingNativeEngine.find("audioOnly:"));
    }
}
