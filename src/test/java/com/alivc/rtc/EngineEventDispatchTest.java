/*
 * Feeds byte parcels straight into the engine's native callback object, taken from its private
 * field, and checks what the EngineEvents listener and notify record. Parcels come from the
 * little- and big-endian builders in EngineEvents, and the event code picks the decoder, for
 * example 3 for join and 18 for a user coming online. A decoding failure is reported back to the
 * engine on the second background thread, so drainFeedbackQueue waits on that thread before the
 * recorder is checked. The last test covers the case with no listener set.
 */
package com.alivc.rtc;

import static com.alivc.rtc.EngineEvents.big;
import static com.alivc.rtc.EngineEvents.little;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.ali.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Engine events as the engine sends them: parcels handed to the engine's native callback reach
 * the app's listener and notify with the decoded values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class EngineEventDispatchTest {
    private AliRtcEngine engine;
    private AliRtcEngineNativeCallback callback;
    private final EngineEvents events = new EngineEvents();

    @Before
    public void setUp() {
        RecordingNativeEngine.calls.clear();
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        // Reflection gives the test the same callback object that native code would call.
        callback = ReflectionHelpers.getField(engine, "mEngineNativeCallback");
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    private void listen() {
        engine.setRtcEngineEventListener(events.listener);
        engine.setRtcEngineNotify(events.notify);
    }

    /**
     * Queues a marker task behind any feedback on the second background thread and waits up to
     * five seconds for it to run.
     */
    private static void drainFeedbackQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runInSecondBackground(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void eventsReachTheListenerAndNotifyDecoded() {
        listen();
        // Code 3 carries result, channel, user and elapsed 42; the text format leaves out elapsed.
        callback.OnEventNotifyJNI2(3, little().i(0).s("room").s("u1").i(42).bytes());
        assertEquals("join:0,room,u1", events.last());
        // This layout is big-endian; the long 95 becomes the call duration and the int 5 the CPU
        // usage, printed as 5.0.
        callback.OnEventNotifyJNI2(4, big().i(0).l(1).l(2).l(3).l(4).i(5).i(6).l(7).l(8).l(95).l(9).l(10).l(11).bytes());
        assertEquals("leave:0,95,5.0", events.last());
        callback.OnEventNotifyJNI2(18, little().s("u2").i(120).bytes());
        assertEquals("online:u2,120", events.last());
        callback.OnEventNotifyJNI2(19, little().s("u2").i(1).bytes());
        // Enum fields arrive as ints; here 1 decodes to AliRtcUserOfflineDropped.
        assertEquals("offline:u2,AliRtcUserOfflineDropped", events.last());
        callback.OnEventNotifyJNI2(20, little().s("u2").i(1).i(1).bytes());
        assertEquals("tracks:u2,AliRtcAudioTrackMic,AliRtcVideoTrackCamera", events.last());
        callback.OnEventNotifyJNI2(22, little().s("u2").i(2).i(0).bytes());
        assertEquals("network:u2,AliRtcNetworkPoor,AliRtcNetworkExcellent", events.last());
        // 0x101 is 257 in decimal, as the warning text shows.
        callback.OnEventNotifyJNI2(24, little().i(0x101).s("low volume").bytes());
        assertEquals("warning:257,low volume", events.last());
        callback.OnEventNotifyJNI2(25, little().i(0x102).s("no camera").bytes());
        assertEquals("error:258,no camera", events.last());
        callback.OnEventNotifyJNI2(31, little().s("u2").i(1).i(0).i(88).bytes());
        assertEquals("firstVideoPacket:u2,AliRtcVideoTrackCamera,88", events.last());
        callback.OnEventNotifyJNI2(35, little().i(4).i(2).bytes());
        // Status 4 and reason 2 decode to Reconnecting and SignalingHeartbeatTimeout.
        assertEquals("connection:AliRtcConnectionStatusReconnecting,AliRtcConnectionSignalingHeartbeatTimeout", events.last());
    }

    @Test
    public void publishSubscribeStatesAndStatsReachTheListener() {
        listen();
        // Publish states 0 and 1 decode to NoPublish and Published; the two ints before the
        // channel are not in the text.
        callback.onTrackStateChangedJNI(47, little().i(0).i(1).i(3).i(30).s("room").i(0).bytes());
        assertEquals("videoPublish:AliRtcStatsNoPublish,AliRtcStatsPublished,room", events.last());
        callback.onTrackStateChangedJNI(50, little().s("u3").i(0).i(2).i(3).i(12).s("room").bytes());
        assertEquals("audioSubscribe:u3,AliRtcStatsSubscribing,AliRtcStatsSubscribed,room", events.last());
        // Local audio stats use their own big-endian callback; only sample rate, channels, rtt 35
        // and sent bytes are compared.
        callback.OnAliRTCLocalAudioStatsJNI(big().i(0).i(48000).i(2).i(64).i(1).i(100).i(64).i(60).i(35).l(123456L).bytes());
        assertEquals("localAudioStats:48000,2,35,123456", events.last());
    }

    @Test
    public void shortParcelStillReachesTheAppAndIsReportedToTheEngine() throws InterruptedException {
        listen();
        // A user id said to be 40 bytes long with only 2 bytes behind it.
        callback.OnEventNotifyJNI2(18, little().i(40).bytes());
        // Decoding stops at the bad length, yet the app still gets the notify with an empty user
        // and 0.
        assertEquals("online:,0", events.last());
        drainFeedbackQueue();
        // The failure reaches the engine under the notify's name.
        assertEquals("feedback:,onRemoteUserOnLineNotify Parcelable Exception", RecordingNativeEngine.find("feedback:"));
    }

    @Test
    public void withoutAListenerTheEventIsDroppedUnread() throws InterruptedException {
        // The same short parcel with no listener or notify set is not decoded, so no failure is
        // reported.
        callback.OnEventNotifyJNI2(18, little().i(40).bytes());
        callback.OnEventNotifyJNI2(25, little().i(1).s("lost").bytes());
        drainFeedbackQueue();
        assertNull(RecordingNativeEngine.find("feedback:"));
        // EngineEvents recorded nothing, because this test never registered it.
        assertEquals(0, events.events.size());
    }
}
