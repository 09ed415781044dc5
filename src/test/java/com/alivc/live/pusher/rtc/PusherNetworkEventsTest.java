/*
 * Fires engine callbacks by hand at a licensed pusher and checks the ordered events PusherEvents
 * records. The cases are network quality, connection status changes, errors, local device
 * exceptions, being kicked out, and token expiry. setUp builds the pusher and keeps the listener
 * and notify objects LicensedPusher exposes, and tearDown destroys the pusher. Unlike the other
 * classes, this one shadows with RecordingNativeEngine directly and never clears its call list,
 * since no test here reads it.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;

import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.RecordingNativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * P4: the engine's network, connection and error events reach the app's pusher listeners as the
 * handlers map them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingNativeEngine.class)
public class PusherNetworkEventsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PusherEvents events = new PusherEvents();
    private AlivcLivePusher pusher;
    private AliRtcEngineEventListener engine;
    private AliRtcEngineNotify notify;

    @Before
    public void setUp() {
        pusher = LicensedPusher.create(context, LicensedPusher.config());
        events.attach(pusher);
        engine = LicensedPusher.engineListener();
        notify = LicensedPusher.engineNotify();
    }

    @After
    public void tearDown() {
        pusher.destroy();
    }

    @Test
    public void poorUplinkIsToldOnceAndItsRecoveryOnce() {
        // The first quality is the one judged: falling to POOR raises networkPoor once, going on
        // to BAD raises nothing more, and rising to EXCELLENT raises networkRecovery once.
        engine.onNetworkQualityChanged("", AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkPoor,
                AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood);
        engine.onNetworkQualityChanged("", AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkBad,
                AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood);
        engine.onNetworkQualityChanged("", AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkExcellent,
                AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood);
        assertEquals(List.of("quality:POOR,GOOD", "networkPoor", "quality:BAD,GOOD",
                "quality:EXCELLENT,GOOD", "networkRecovery"), events.heard());
    }

    @Test
    public void reconnectingThenConnectedIsAReconnectAndFailureBeforeFirstFrameALoss() {
        // Reconnecting raises reconnectStart and the following Connected raises reconnectSucceed;
        // with no first frame reported in this test, Failed becomes connectionLost.
        engine.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting,
                AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingHeartbeatTimeout);
        engine.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected,
                AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingJoinRoomSuccess);
        engine.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed,
                AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkInterrupted);
        assertEquals(List.of(
                "connection:RECONNECTING,SIGNALING_HEARTBEAT_TIMEOUT", "reconnectStart",
                "connection:CONNECTED,SIGNALING_JOIN_ROOM_SUCCESS", "reconnectSucceed",
                "connection:FAILED,NETWORK_INTERRUPTED", "connectionLost"), events.heard());
    }

    @Test
    public void errorsKickOutDevicesAndTokensReachTheirListeners() {
        // This code is reported as connectFail alone, while 0x0102, which is 258, becomes sdkError
        // with the message.
        engine.onOccurError(33620485, "");
        engine.onOccurError(0x0102, "encoder failed");
        // A device exception becomes systemError -202 with a message joining the exception type's
        // name and the device name in brackets.
        engine.OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType.AliEngineLocalDeviceTypeUnknown,
                AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeCameraOpenFail, "cam0");
        // onBye takes the int value, which is mapped back to KICK_OFF for the listener.
        notify.onBye(AliRtcEngine.AliRtcOnByeType.AliRtcByeTypeKickOff.getValue());
        notify.onAuthInfoWillExpire();
        notify.onAuthInfoExpired();
        assertEquals(List.of("connectFail", "sdkError:258,encoder failed",
                "systemError:-202,camera exception: AliEngineLocalDeviceExceptionTypeCameraOpenFail [cam0]",
                "kickedOut:KICK_OFF", "tokenWillExpire", "tokenExpired"), events.heard());
    }
}
