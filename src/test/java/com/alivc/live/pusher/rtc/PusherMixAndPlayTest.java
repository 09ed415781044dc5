/*
 * Tests, while a push is running, the mixed-stream setup, playback of a remote user through
 * RtcEngineProxy's player API, and SEI and data-channel sends. setUp clears the shared native call
 * list, creates a licensed pusher shadowed by PusherNativeEngine, attaches PusherEvents and waits
 * for pushStarted, so each test begins inside a joined channel. Assertions read the lines
 * PusherNativeEngine noted and the events the listeners collected. Engine callbacks are fired by
 * hand through LicensedPusher's listener and notify objects.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;

import com.alivc.live.player.rtc.PlayerListener;
import com.alivc.live.player.rtc.PlayerRtcStream;
import com.alivc.live.pusher.AlivcLiveMixStream;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.RecordingNativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * P7, part one: a mixed stream of the co-streaming users, a remote user's stream played through
 * the proxy's player API, SEI and data-channel messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PusherNativeEngine.class)
public class PusherMixAndPlayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private AlivcLivePusher pusher;

    @Before
    public void setUp() throws InterruptedException {
        RecordingNativeEngine.calls.clear();
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);
        pusher.startPush(PusherStartTest.PUSH_URL);
        // The later jobs need a joined channel, so setUp blocks until the push has started.
        events.await("pushStarted", 1);
    }

    @After
    public void tearDown() {
        pusher.destroy();
    }

    @Test
    public void mixedStreamIsSetUpAndItsUpdateReported() {
        AlivcLiveTranscodingConfig config = new AlivcLiveTranscodingConfig();
        config.mixStreams = new ArrayList<>();
        // Two users of 360x640 each make up the mix layout.
        for (String user : new String[]{"host-1", "guest-2"}) {
            AlivcLiveMixStream stream = new AlivcLiveMixStream();
            stream.userId = user;
            stream.width = 360;
            stream.height = 640;
            config.mixStreams.add(stream);
        }
        assertEquals(0, pusher.setLiveMixTranscodingConfig(config));
        // The id is recomputed with the same generator from the push URL's app, channel and user,
        // so it matches the task the pusher set up.
        String taskId = MirrorModeConverter.generateMixTaskId("app-1", "room-1", "host-1", false);
        // each audio-and-video stream is one audio and one video user
        assertNotNull(RecordingNativeEngine.find("mix:" + taskId + ",AliRtcLiveTranscodingMIX,4"));

        // An update for a different task id must be ignored, so only one mix event is expected
        // below.
        LicensedPusher.engineListener().onPublishTaskStateChangedWithTaskId("another-task",
                AliRtcEngine.AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate);
        LicensedPusher.engineListener().onPublishTaskStateChangedWithTaskId(taskId,
                AliRtcEngine.AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate);
        // The matching update is reported once, as true with a null second value.
        assertEquals(List.of("mix:true,null"), mixEvents());
    }

    @Test
    public void remoteUserStreamPlaysThroughThePlayerApi() {
        // Collects the player listener's callbacks in order, apart from the pusher's events.
        List<String> heard = new ArrayList<>();
        PlayerRtcStream stream = new PlayerRtcStream();
        stream.userId = "guest-2";
        stream.channelId = "room-1";
        stream.listeners.add(new PlayerListener() {
            @Override
            public void onStartPlay() {
                heard.add("startPlay");
            }

            @Override
            public void onFirstVideoFrameDrawn() {
                heard.add("firstFrame");
            }

            @Override
            public void onVideoMuted(boolean muted) {
                heard.add("videoMuted:" + muted);
            }
        });
        // The remote user is reported online before playing starts, and the subscribe call then
        // carries 1 for both track arguments.
        LicensedPusher.engineNotify().onRemoteUserOnLineNotify("guest-2", 10);
        assertEquals(0, RtcEngineProxy.getInstance().startPlayWithPlayInfo(stream));
        assertNotNull(RecordingNativeEngine.find("subscribe:guest-2,1,1"));

        LicensedPusher.engineNotify().onFirstRemoteVideoFrameDrawn("guest-2",
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, 360, 640, 20);
        LicensedPusher.engineNotify().onUserVideoMuted("guest-2", true);
        events.heard();
        // the first frame starts the playing, which hands on the mute state known until then
        assertEquals(List.of("firstFrame", "startPlay", "videoMuted:false", "videoMuted:true"), heard);
    }

    @Test
    public void seiAndDataChannelMessagesAreSent() {
        // A non-empty message becomes one SEI call with its UTF-8 text and repeat count 3; the
        // empty one is dropped, so only one sei call is noted.
        pusher.sendMessage("cue", 3, 0, false);
        assertNotNull(RecordingNativeEngine.find("sei:cue,"));
        pusher.sendMessage("", 3, 0, false);
        assertEquals(1, RecordingNativeEngine.calls.stream().filter(c -> c.startsWith("sei:")).count());

        // Text goes out as a custom data-channel message; an empty message is refused with -1.
        assertEquals(0, pusher.sendDataChannelMessage("hello"));
        assertNotNull(RecordingNativeEngine.find("data:AliEngineDataMsgCustom,hello"));
        assertEquals(-1, pusher.sendDataChannelMessage(""));
    }

    /**
     * Keeps only the mix events in the order heard, dropping all other pusher events.
     */
    private List<String> mixEvents() {
        List<String> mix = new ArrayList<>();
        for (String event : events.heard()) {
            if (event.startsWith("mix:")) {
                mix.add(event);
            }
        }
        return mix;
    }
}
