/*
 * Checks which events WebRtcAudioManager reports to the engine once startMonitor has run: audio
 * route, phone-call interruption, audio focus and volume. EngineAudioCallbacks replaces the four
 * native callbacks and records each as a string in a static list, read back through last and
 * lastRoute. setUp declares telephony present and turns mUiCallbackEnable on. Each test then
 * creates a manager with handle 7 and starts the monitor. It then sends system broadcasts or
 * drives the telephony, audio and Bluetooth shadows. tearDown stops the monitor and turns the flag
 * off again.
 */
package org.webrtc.ali.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.ali.AliVcBusinessType;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's audio manager as the engine runs it: created with the engine's settings, monitor
 * started, then the device's events. The shadow records what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRoutingTest.EngineAudioCallbacks.class)
public class AudioRoutingTest {
    @Implements(value = WebRtcAudioManager.class, isInAndroidSdk = false)
    public static class EngineAudioCallbacks {
        /**
         * Static so that any manager's shadow writes to one list; setUp clears it.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void nativeOnAudioRouteChanged(long handle, int device) {
            events.add("route:" + device);
        }

        @Implementation
        protected void nativeOnAudioInterrupted(long handle, boolean interrupted) {
            events.add("interrupted:" + interrupted);
        }

        @Implementation
        protected void nativeOnAudioFocusChanged(long handle, int focusChange) {
            events.add("focus:" + focusChange);
        }

        @Implementation
        protected void nativeOnAudioVolumeChanged(long handle, int media, int voiceCall) {
            events.add("volume:" + media + "," + voiceCall);
        }
    }

    private Application app;
    private AudioManager audioManager;
    private WebRtcAudioManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.webrtc.ali.ContextUtils.initialize(app);
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Telephony is declared present for every test; one test turns it off again before it
        // creates its manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        EngineAudioCallbacks.events.clear();
        // On for each test and off again in tearDown; the last event test turns it off mid-test
        // and shows that nothing more is recorded.
        WebRtcAudioManager.mUiCallbackEnable = true;
    }

    @After
    public void tearDown() {
        // The null check covers tests that never created a manager, such as the one whose
        // constructor throws.
        if (manager != null) {
            manager.stopMonitor();
        }
        WebRtcAudioManager.mUiCallbackEnable = false;
    }

    private void start() {
        // The second argument is the business type's ordinal; the other arguments are the same
        // every time a manager is created in these tests.
        manager = new WebRtcAudioManager(7L, AliVcBusinessType.kRTC.ordinal(), false, false, true, 0);
        manager.startMonitor(true);
        // Idling runs whatever startMonitor posted to the main thread, so the first route is
        // reported before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        // Robolectric delivers broadcasts through the main looper, so it is idled before the test
        // checks the result.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        return EngineAudioCallbacks.events.get(EngineAudioCallbacks.events.size() - 1);
    }

    /** The last route the engine heard, or "" (the phone listener also reports the idle state at once). */
    private static String lastRoute() {
        String route = "";
        // The whole list is scanned and the latest route event is kept, so events of other kinds
        // in between don't hide it.
        for (String event : EngineAudioCallbacks.events) {
            if (event.startsWith("route:")) {
                route = event;
            }
        }
        return route;
    }

    @Test
    public void deviceEventsReachTheEngine() {
        start();
        // With nothing plugged in, the first route is 4, with the speakerphone on and the mode
        // still normal.
        assertEquals("route:4", lastRoute());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // A plugged headset with a mic gives route 1 and turns the speakerphone off.
        assertEquals("route:1", lastRoute());
        assertFalse(audioManager.isSpeakerphoneOn());
        // The system's unplug broadcast names the mic of the headset that went.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 1));
        assertEquals("route:4", lastRoute());

        manager.setSpeakerphoneOn(false);
        // Turning the speaker off with no headset gives route 2 and switches the mode to
        // in-communication.
        assertEquals("route:2", lastRoute());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        manager.setSpeakerphoneOn(true);
        assertEquals("route:4", lastRoute());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state reports interrupted true; back to idle, it reports false.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("interrupted:true", last());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("interrupted:false", last());

        // The listener is the one from the manager's last focus request; calling it directly
        // passes the loss code on unchanged.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("focus:" + AudioManager.AUDIOFOCUS_LOSS, last());

        broadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 9));
        // Only the media volume, 9, is checked; the second field is the voice-call volume.
        assertTrue(last().startsWith("volume:9,"));
    }

    @Test
    public void wiredHeadsetWinsOverTheUsersChoiceAndNoMicHasItsOwnCode() {
        start();
        manager.setSpeakerphoneOn(false);
        // A headset without a mic (microphone 0) gives route 3, which differs from route 1 for a
        // headset with a mic.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        assertEquals("route:3", lastRoute());
        manager.setSpeakerphoneOn(true);
        // Turning the speaker on while the headset is plugged in leaves route 3, so the wired
        // headset wins.
        assertEquals("route:3", lastRoute());
        // An unplug broadcast with no microphone extra still returns the route to 4.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("route:4", lastRoute());
        // Plugged while the speaker plays, headphones without a mic take the sound from it.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        assertFalse(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void withoutTelephonyTheEarpieceFallsBackToTheSpeaker() {
        // Telephony is turned off before the manager is created, and route 4 is reported during
        // startMonitor(false) itself, with no looper idle.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        manager = new WebRtcAudioManager(7L, AliVcBusinessType.kRTC.ordinal(), false, false, true, 0);
        manager.startMonitor(false);
        assertEquals("route:4", lastRoute());
    }

    @Test
    public void bluetoothHeadsetTakesTheRouteOnceScoIsUp() {
        // The permission is granted and the headset profile marked connected before start, so the
        // manager finds a headset when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        start();
        // The SCO link is still connecting: no route yet, SCO requested.
        assertEquals("", lastRoute());
        assertTrue(audioManager.isBluetoothScoOn());

        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // Once the SCO state broadcast reports connected, route 6 is reported.
        assertEquals("route:6", lastRoute());

        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        // Disconnecting the headset profile falls back to route 4 and turns SCO off.
        assertEquals("route:4", lastRoute());
        assertFalse(audioManager.isBluetoothScoOn());
    }

    @Test
    public void noEventReachesAnEngineThatIsGone() {
        start();
        // With the flag turned off after start, the plug broadcast adds no event.
        WebRtcAudioManager.mUiCallbackEnable = false;
        int before = EngineAudioCallbacks.events.size();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        assertEquals(before, EngineAudioCallbacks.events.size());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void businessTypeIsTheEnumOrdinal() {
        // kRTC is the second constant, ordinal 1, and the constructor takes that ordinal as an
        // int.
        assertEquals(AliVcBusinessType.kRTC, AliVcBusinessType.values()[1]);
        // An ordinal one past the last constant makes the constructor throw
        // ArrayIndexOutOfBoundsException, which the test expects.
        new WebRtcAudioManager(7L, AliVcBusinessType.values().length, false, false, true, 0);
    }
}
