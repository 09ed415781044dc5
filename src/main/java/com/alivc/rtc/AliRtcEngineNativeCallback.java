/*
 * Turns callbacks from the native RTC engine into calls on the application's two listener
 * interfaces. Most entry points receive a byte payload, decode it into a record class from
 * com.alivc.rtc.internal, map its integer fields onto AliRtcEngine enums and value objects, log,
 * and invoke a listener; the rest receive plain arguments and forward them almost unchanged. The
 * event listener, the notify listener and the owning engine are all held through weak references,
 * and the listeners are set after construction. Every listener dispatch runs inside the shared
 * AliRtcEngineImpl.mListenerLock monitor. A payload that fails to decode is reported through the
 * engine's internalReportFeedback, but the callback is still delivered with whatever the record
 * holds.
 */
package com.alivc.rtc;

import android.os.Build;
import android.util.Log;

import com.alivc.rtc.internal.MultiFieldRecord;
import com.alivc.rtc.internal.IntFlagRecord;
import com.alivc.rtc.internal.ExtendedStatsRecord;
import com.alivc.rtc.internal.StringIntPairRecord;
import com.alivc.rtc.internal.PerformanceStatsRecord;
import com.alivc.rtc.internal.TwoStringRecord;
import com.alivc.rtc.internal.NameValueRecord;
import com.alivc.rtc.internal.LabelCountRecord;
import com.alivc.rtc.internal.OptionalIntResult;
import com.alivc.rtc.internal.LongStatsRecord;
import com.alivc.rtc.internal.IntStringRecord;
import com.alivc.rtc.internal.LabeledStatsRecord;
import com.alivc.rtc.internal.StringHeaderRecord;
import com.alivc.rtc.internal.NamedPairRecord;
import com.alivc.rtc.internal.StatsRecord;
import com.alivc.rtc.internal.IdStringRecord;
import com.alivc.rtc.internal.StringRecord;
import com.alivc.rtc.internal.NamedFlagRecord;
import com.alivc.rtc.internal.NameCountRecord;
import com.alivc.rtc.internal.LabelFlagRecord;
import com.alivc.rtc.internal.UserOfflineNotify;
import com.alivc.rtc.internal.ResultCodeParcel;
import com.alivc.rtc.internal.NamedSizeParcel;
import com.alivc.rtc.internal.FlagParcel;
import com.alivc.rtc.internal.NamedPairParcel;
import com.alivc.rtc.internal.EncoderParamsParcel;
import com.alivc.rtc.internal.NamedTripleParcel;
import com.alivc.rtc.internal.NamedTripleAltParcel;
import com.alivc.rtc.internal.StringPairParcel;
import com.alivc.rtc.internal.StringRecordParcel;
import com.alivc.rtc.internal.TitledPairParcel;
import com.alivc.rtc.internal.StringQuadParcel;
import com.alivc.rtc.internal.LocalAudioStatsParcel;
import com.alivc.rtc.internal.IntPairStringParcel;
import com.alivc.rtc.internal.BigEndianStatsParcel;
import com.alivc.rtc.internal.IntStringParcel;
import com.alivc.rtc.internal.ChannelInfoParcel;
import com.alivc.rtc.log.LogRouter;
import com.aliyun.aio.keep.CalledByNative;

import java.lang.ref.WeakReference;

/**
 * @brief Native回调的接口
 */
@CalledByNative
class AliRtcEngineNativeCallback {
    /**
     * Log tag shared by every LogRouter and android.util.Log call in this class. Filtering on it
     * captures both the start marker and the end marker that most handlers write around their
     * listener call, which shows whether a listener returned or hung.
     */
    private static final String TAG = "AliRtcEngineNativeCB";

    /**
     * Event ids that the native side passes to OnEventNotifyJNI2 or onTrackStateChangedJNI. Each
     * value must equal the native numbering exactly, because both switches compare the raw int. In
     * OnEventNotifyJNI2 an unmatched id is only logged as a warning; in onTrackStateChangedJNI it
     * is ignored silently.
     */
    private final static int RTC_EVENT_ONJOINROOMRESULT_TYPE = 3;
    private final static int RTC_EVENT_ONLEAVEROOMRESULT_TYPE = 4;

    /**
     * Ids 18 to 23 cover remote user presence, remote track availability, network quality and the
     * bye notice. Presence, track availability and bye go to the notify listener, while network
     * quality goes to the event listener, so each kind of event needs its own listener to be set.
     */
    private final static int RTC_EVENT_ONREMOTEUSERONLINE_TYPE = 18;
    private final static int RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE = 19;
    private final static int RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE = 20;
    private final static int RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE = 22;
    private final static int RTC_EVENT_ONBYE_TYPE = 23;

    /**
     * Warning and error events share one record layout, an int code plus a message. The two
     * performance events carry no payload at all, and their handlers never read the data array.
     */
    private final static int RTC_EVENT_ONOCCURWARNING_TYPE = 24;
    private final static int RTC_EVENT_ONOCCURERROR_TYPE = 25;
    private final static int RTC_EVENT_ONPERFORMANCELOW_TYPE = 26;
    private final static int RTC_EVENT_ONPERFORMANCERECOVERY_TYPE = 27;

    /**
     * Ids 28 to 35 are first-frame, first-packet and connection-lifecycle events. The connection
     * ones (32 to 34) carry no payload, while 35 carries a status and a reason that are converted
     * to enums before dispatch.
     */
    private final static int RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE = 28;
    private final static int RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE = 29;
    private final static int RTC_EVENT_ONFIRSTPACKETSENT_TYPE = 30;
    private final static int RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE = 31;
    private final static int RTC_EVENT_ONCONNECTIONLOST_TYPE = 32;
    private final static int RTC_EVENT_ONTRYTORECONNECT_TYPE = 33;
    private final static int RTC_EVENT_ONCONNECTIONRECOVERY_TYPE = 34;
    private final static int RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE = 35;

    /**
     * Ids 36 to 45 are per-user state notices, role updates and message traffic. All of them
     * except the role update (42) go to the notify listener, and most carry a user id as their
     * first decoded string.
     */
    private final static int RTC_EVENT_ONUSERAUDIOMUTED_TYPE = 36;
    private final static int RTC_EVENT_ONUSERVIDEOMUTED_TYPE = 37;
    private final static int RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE = 38;
    private final static int RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE = 39;
    private final static int RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE = 40;
    private final static int RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE = 41;
    private final static int RTC_EVENT_ONUPDATEROLE_TYPE = 42;
    private final static int RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE = 43;
    private final static int RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE = 44;
    private final static int RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE = 45;

    /**
     * Ids 46 to 53 are handled only by onTrackStateChangedJNI. If they reach OnEventNotifyJNI2
     * they fall into its default branch and only produce a warning. Ids 54 to 56 in this group are
     * handled by OnEventNotifyJNI2.
     */
    private final static int RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE = 46;
    private final static int RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE = 47;
    private final static int RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE = 48;
    private final static int RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE = 49;
    private final static int RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE = 50;
    private final static int RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE = 51;
    private final static int RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE = 52;
    private final static int RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE = 53;
    private final static int RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE = 54;
    private final static int RTC_EVENT_ONUSERVIDEOENABLED_TYPE = 55;
    private final static int RTC_EVENT_ONRESOLUTIONCHANGED_TYPE = 56;

    /**
     * Ids 57 to 59 ask the application for external encoder parameters or frames, or report a
     * static video frame. All three go to the event listener and convert their track field through
     * getAliRtcVideoTrack.
     */
    private final static int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE = 57;
    private final static int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE = 58;
    private final static int RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE = 59;
    private final static int RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE = 60;

    /**
     * Ids 61 to 67 report results of stream operations addressed through RTS. They go to the event
     * listener. The four start and stop results share a label-plus-count record, the limit event
     * carries two strings, and pause and resume share a name-plus-value record.
     */
    private final static int RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE = 61;
    private final static int RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE = 62;
    private final static int RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE = 63;
    private final static int RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE = 64;
    private final static int RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE = 65;
    private final static int RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE = 66;
    private final static int RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE = 67;

    /**
     * Track-aware variants of older events. Ids 70 and 71 are routed through
     * onTrackStateChangedJNI. Ids 75 to 77 share a case with their older counterparts in
     * OnEventNotifyJNI2 and differ only in which listener overload receives the audio track. Id 79
     * has its own case, and 78 and 80 report local device states.
     */
    private final static int RTC_Event_OnAudioTrackPublishStateChanged_Type = 70;
    private final static int RTC_Event_OnAudioTrackSubscribeStateChanged_Type = 71;
    private final static int RTC_Event_OnTrackFirstPacketSent_Type = 75;
    private final static int RTC_Event_OnTrackFirstPacketReceived_Type = 76;
    private final static int RTC_Event_OnTrackFirstRemoteAudioDecoded_Type = 77;
    private final static int RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE = 78;
    private final static int RTC_Event_OnTrackFirstRemoteVideoDecoded_Type = 79;
    private final static int RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE = 80;

    /**
     * Both listeners are held weakly, so this callback never keeps them alive. If the application
     * drops its own reference, the getter returns null and events are discarded at each handler's
     * null check without any log.
     */
    private WeakReference<AliRtcEngineEventListener> mEventListenerRef;
    private WeakReference<AliRtcEngineNotify> mNotifyListenerRef;
    /**
     * The engine is reached only to call internalReportFeedback after a failed decode. If the
     * engine has been collected, the failure goes unreported, but dispatch to the listener still
     * goes ahead.
     */
    private WeakReference<AliRtcEngineImpl> mAliRtcEngineImplRef;

    /**
     * Only the engine is bound here. Both listener references stay null until the setters run, and
     * until then the getters return null, so every handler that needs a listener returns early.
     */
    AliRtcEngineNativeCallback(AliRtcEngineImpl aliRtcEngineImpl) {
        mAliRtcEngineImplRef = new WeakReference<>(aliRtcEngineImpl);
    }

    /**
     * Replaces the previous reference wholesale. Passing null stores a WeakReference whose get()
     * returns null, which getEventListener treats exactly like a listener that was never set.
     */
    void setEventListener(AliRtcEngineEventListener listener){
        mEventListenerRef = new WeakReference<>(listener);
    }

    /**
     * Same replacement rule as setEventListener. Clearing with null stops every handler that reads
     * the notify listener, and that includes onTrackStateChangedJNI, which requires both
     * listeners.
     */
    void setNotifyListener(AliRtcEngineNotify listener) {
        mNotifyListenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns null both before any listener is set and after the weakly held listener has been
     * collected. Each handler calls this inside the lock and checks the result before use.
     */
    AliRtcEngineEventListener getEventListener() {
        return (mEventListenerRef == null ? null : mEventListenerRef.get());
    }

    /**
     * Counterpart of getEventListener for the notify interface, with the same null cases: never
     * set, cleared with null, or collected.
     */
    AliRtcEngineNotify getNotifyListener() {
        return (mNotifyListenerRef == null ? null : mNotifyListenerRef.get());
    }

    /**
     * Central dispatcher for events that carry one payload. The switch picks the record class that
     * knows the byte layout for each event id, so adding an event needs both a constant and a case
     * whose record matches what the native side writes. Each case fetches its one listener first
     * and returns, rather than breaking, when the listener is absent, which leaves the
     * synchronized block at once without decoding.
     */
    void OnEventNotifyJNI2 (int eventId, byte[] data) {
        // Holding AliRtcEngineImpl.mListenerLock for the whole switch serialises these callbacks
        // with every other entry point here that takes the lock. A listener that blocks therefore
        // stalls all later native callbacks waiting on the same monitor.
        synchronized (AliRtcEngineImpl.mListenerLock){
            switch (eventId){
                case RTC_EVENT_ONJOINROOMRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // In this record, code is the join result, title the channel, description the
                    // user id and flags the elapsed value, as the log line below labels them.
                    StringHeaderRecord stringHeader = new StringHeaderRecord();
                    stringHeader.unmarshall(data);
                    // A failed decode sends a feedback report carrying the user id and channel
                    // decoded so far. Execution then falls through to the log and both listener
                    // calls with whatever the record holds; it does not return.
                    if (stringHeader.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringHeader.description, stringHeader.title, "onJoinChannelResult Parcelable Exception");
                        }
                    }

                    LogRouter.logInfo(TAG, "[API][Callback]onJoinChannelResult:result:" + stringHeader.code + " channel:" + stringHeader.title
                            + " userId:" + stringHeader.description + " elapsed:" + stringHeader.flags);
                    //通知JoinChannel的结果
                    mListener.onJoinChannelResult(stringHeader.code, stringHeader.title, stringHeader.description, stringHeader.flags);
                    // The result is delivered through a second overload that omits the user id.
                    // The listener therefore receives two calls for one join event, and the
                    // overload that carries the user id comes first.
                    mListener.onJoinChannelResult(stringHeader.code, stringHeader.title, stringHeader.flags);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onJoinChannelResult");
                    break;
                }
                case RTC_EVENT_ONLEAVEROOMRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // The record carries a status and a nested stats object whose callDuration is
                    // logged. The nested object is handed to the listener as it was decoded, not
                    // copied field by field.
                    StatsRecord stats = new StatsRecord();
                    stats.unmarshall(data);
                    if (stats.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onLeaveChannelResult Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onLeaveChannelResult:result:" + stats.status + " duration:" + stats.stats.callDuration);
                    mListener.onLeaveChannelResult(stats.status, stats.stats);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onLeaveChannelResult");

                    break;
                }

                case RTC_EVENT_ONREMOTEUSERONLINE_TYPE:{
                    //通知用户上线
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // text is the user id and count the elapsed value. String.valueOf means a
                    // missing user id arrives at the listener as the text "null" rather than as a
                    // null reference. The other handlers that wrap a field in String.valueOf
                    // follow the same rule.
                    NameCountRecord nameCountRecord = new NameCountRecord();
                    nameCountRecord.unmarshall(data);
                    if (nameCountRecord.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(nameCountRecord.text, "", "onRemoteUserOnLineNotify Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onRemoteUserOnLineNotify:userId:" + nameCountRecord.text + " elapsed:" + nameCountRecord.count);
                    mNotify.onRemoteUserOnLineNotify(String.valueOf(nameCountRecord.text), nameCountRecord.count);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onRemoteUserOnLineNotify");
                    break;
                }
                case RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE:{
                    //通知用户下线
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // The offline reason is logged and forwarded exactly as decoded. No enum
                    // conversion happens in this handler, so its meaning is whatever the
                    // listener's parameter type defines.
                    UserOfflineNotify offline = new UserOfflineNotify();
                    offline.unmarshall(data);
                    if (offline.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(offline.userId, "", "onRemoteUserOffLineNotify Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onRemoteUserOffLineNotify:userId:" + offline.userId + " offline reason:" + offline.reason);
                    mNotify.onRemoteUserOffLineNotify(String.valueOf(offline.userId), offline.reason);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onRemoteUserOffLineNotify");
                    break;
                }
                case RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE:{
                    //通知远端流状态
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // minor indexes AliRtcAudioTrack.values() and major indexes
                    // AliRtcVideoTrack.values() by ordinal, so the native side must send enum
                    // positions. For example, minor 1 selects the second audio-track constant. A
                    // value past the last constant throws ArrayIndexOutOfBoundsException, and the
                    // exception propagates out of this callback.
                    StringIntPairRecord trackStats = new StringIntPairRecord();
                    trackStats.unmarshall(data);
                    if (trackStats.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(trackStats.name, "", "onRemoteTrackAvailableNotify Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onRemoteTrackAvailableNotify:userid: " + trackStats.name + "&&audioTrack: " + trackStats.minor + "&&videoTrack: " + trackStats.major);
                    mNotify.onRemoteTrackAvailableNotify(trackStats.name,
                            AliRtcEngine.AliRtcAudioTrack.values()[trackStats.minor], AliRtcEngine.AliRtcVideoTrack.values()[trackStats.major]);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onRemoteTrackAvailableNotify");
                    break;
                }
                case RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE:{
                    //网络质量
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // width is the uplink quality and height the downlink quality, both ordinal
                    // indexes into AliRtcNetworkQuality. The log line does the same indexing
                    // first, so an out-of-range value throws there before the listener is called.
                    ChannelInfoParcel networkQulity = new ChannelInfoParcel();
                    networkQulity.unmarshall(data);
                    if (networkQulity.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onNetworkQualityChanged Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onNetworkQualityChanged:userid: " + networkQulity.name +
                            "&&up: " + AliRtcEngine.AliRtcNetworkQuality.values()[networkQulity.width] + "&&down: " + AliRtcEngine.AliRtcNetworkQuality.values()[networkQulity.height]);
                    mListener.onNetworkQualityChanged(networkQulity.name,
                            AliRtcEngine.AliRtcNetworkQuality.values()[networkQulity.width],
                            AliRtcEngine.AliRtcNetworkQuality.values()[networkQulity.height]);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onNetworkQualityChanged");
                    break;
                }
                case RTC_EVENT_ONBYE_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // The bye reason is a single int passed through unchanged.
                    // OnLiveStreamingSignalingResultJNI decodes the same OptionalIntResult record.
                    OptionalIntResult result = new OptionalIntResult();
                    result.unmarshall(data);
                    if (result.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onBye Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onBye:code: " + result.value);
                    mNotify.onBye(result.value);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onBye");
                    break;
                }
                case RTC_EVENT_ONOCCURWARNING_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // Warnings and errors decode the same IntStringRecord. code and message are
                    // passed through with no enum conversion, and the feedback report carries
                    // empty identifiers because this record has no user or channel field.
                    IntStringRecord warning = new IntStringRecord();
                    warning.unmarshall(data);
                    if (warning.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onOccurWarning Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onOccurWarning:warningEvent:" + warning.code + "&&message:" + warning.message);
                    mListener.onOccurWarning(warning.code, warning.message);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onOccurWarning");
                    break;
                }
                case RTC_EVENT_ONOCCURERROR_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    IntStringRecord error = new IntStringRecord();
                    error.unmarshall(data);
                    if (error.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onOccurError Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onOccurError:errorCode:" + error.code + "&&message:" + error.message);
                    mListener.onOccurError(error.code, error.message);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onOccurError");
                    break;
                }
                case RTC_EVENT_ONPERFORMANCELOW_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // No payload is decoded for this event; the data array is ignored, and the
                    // only work is logging and the listener call.
                    LogRouter.logInfo(TAG, "[API][Callback]onPerformanceLow");
                    mListener.onPerformanceLow();
                    LogRouter.logInfo(TAG, "[API][End][Callback]onPerformanceLow");
                    break;
                }
                case RTC_EVENT_ONPERFORMANCERECOVERY_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onPermormanceRecovery");
                    mListener.onPermormanceRecovery();
                    LogRouter.logInfo(TAG, "[API][End][Callback]onPermormanceRecovery");
                    break;
                }
                case RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // title names the remote user and left selects the video track by ordinal.
                    // top, right and bottom are forwarded unchanged in that order.
                    StringQuadParcel dimension = new StringQuadParcel();
                    dimension.unmarshall(data);
                    if (dimension.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(dimension.title, "", "onFirstRemoteVideoFrameDrawn Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onFirstRemoteVideoFrameDrawn");
                    mNotify.onFirstRemoteVideoFrameDrawn(String.valueOf(dimension.title),
                            AliRtcEngine.AliRtcVideoTrack.values()[dimension.left],
                            dimension.top, dimension.right, dimension.bottom);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onFirstRemoteVideoFrameDrawn");
                    break;
                }
                case RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // Decodes the same record as the remote-frame case, but only top, right and
                    // bottom are forwarded. title and left are used only in the failure report or
                    // not at all.
                    StringQuadParcel dimension = new StringQuadParcel();
                    dimension.unmarshall(data);
                    if (dimension.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(dimension.title, "", "onFirstLocalVideoFrameDrawn Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onFirstLocalVideoFrameDrawn");
                    mNotify.onFirstLocalVideoFrameDrawn(dimension.top, dimension.right, dimension.bottom);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onFirstLocalVideoFrameDrawn");
                    break;
                }
                // The older and track-aware first-packet-sent ids share one decode. height carries
                // the audio track and width the video track, and each is compared against its
                // enum's "No" value. One payload can therefore yield an audio callback, a video
                // callback, both or neither.
                case RTC_EVENT_ONFIRSTPACKETSENT_TYPE:
                case RTC_Event_OnTrackFirstPacketSent_Type:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnFirstPacketSent");
                    NamedTripleParcel tripleNotify = new NamedTripleParcel();
                    tripleNotify.unmarshall(data);
                    if (tripleNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(tripleNotify.name, "", "OnFirstPacketSent Parcelable Exception");
                        }
                    }
                    // The comparison uses getValue(), so height is checked as a native value here
                    // even though the older id then drops it. The audio callback is skipped
                    // whenever height equals the AliRtcAudioTrackNo value.
                    if (tripleNotify.height != AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        // Only the audio overload differs between the two ids. The older id
                        // forwards user id and flags, while the track-aware id also converts
                        // height with fromNativeIndex. The video callback below is the same for
                        // both ids.
                        if (eventId == RTC_EVENT_ONFIRSTPACKETSENT_TYPE) {
                            mNotify.onFirstAudioPacketSent(String.valueOf(tripleNotify.name), tripleNotify.flags);
                        } else if (eventId == RTC_Event_OnTrackFirstPacketSent_Type) {
                            mNotify.onFirstAudioPacketSent(String.valueOf(tripleNotify.name),
                                    AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(tripleNotify.height), tripleNotify.flags);
                        }
                    }

                    // width is converted through getAliRtcVideoTrack rather than by ordinal
                    // indexing. flags goes out as the elapsed value to both the audio and the
                    // video callbacks.
                    if (tripleNotify.width != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        mNotify.onFirstVideoPacketSent(String.valueOf(tripleNotify.name),
                                AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(tripleNotify.width), tripleNotify.flags);
                    }
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnFirstPacketSent");
                    break;
                }
                case RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE:
                case RTC_Event_OnTrackFirstPacketReceived_Type:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // Same split as the sent case, using a NamedPairParcel. The audio callback
                    // fires when height is not the audio "No" value, the video callback fires when
                    // width is not the video "No" value, and flags is forwarded as the time cost.
                    NamedPairParcel tripleNotify = new NamedPairParcel();
                    tripleNotify.unmarshall(data);
                    if (tripleNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(tripleNotify.name, "", "onFirstPacketReceived Parcelable Exception");
                        }
                    }

                    // The log line indexes both enums with values()[...] before any callback runs.
                    // An out-of-range field therefore throws here and neither the audio nor the
                    // video notification is delivered.
                    LogRouter.logInfo(TAG, "[API][Callback]onFirstPacketReceived: userId:" + tripleNotify.name
                            + "&&audioTrack:" + AliRtcEngine.AliRtcAudioTrack.values()[tripleNotify.height]
                            + "&&videoTrack.:" + AliRtcEngine.AliRtcVideoTrack.values()[tripleNotify.height]
                            + "&&time_cost_ms:" + tripleNotify.flags);
                    if (tripleNotify.height != AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        if (eventId == RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE) {
                            mNotify.onFirstAudioPacketReceived(String.valueOf(tripleNotify.name),
                                    tripleNotify.flags);
                        } else if ((eventId == RTC_Event_OnTrackFirstPacketReceived_Type)) {
                            mNotify.onFirstAudioPacketReceived(String.valueOf(tripleNotify.name),
                                    AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(tripleNotify.height),
                                    tripleNotify.flags);
                        }

                    }

                    if (tripleNotify.width != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        mNotify.onFirstVideoPacketReceived(String.valueOf(tripleNotify.name),
                                AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(tripleNotify.width),
                                tripleNotify.flags);
                    }
                    LogRouter.logInfo(TAG, "[API][End][Callback]onFirstPacketReceived");
                    break;
                }
                case RTC_EVENT_ONCONNECTIONLOST_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if (mListener == null) {
                        return;
                    }
                    // Connection lost, reconnect attempt and recovery carry no payload. They only
                    // log and call the event listener, and they never touch the engine reference.
                    LogRouter.logInfo(TAG, "[API][Callback]onConnectionLost");
                    mListener.onConnectionLost();
                    LogRouter.logInfo(TAG, "[API][End][Callback]onConnectionLost");
                    break;
                }
                case RTC_EVENT_ONTRYTORECONNECT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnTryToReconnect");
                    mListener.onTryToReconnect();
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnTryToReconnect");
                    break;
                }
                case RTC_EVENT_ONCONNECTIONRECOVERY_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnConnectionRecovery");
                    mListener.onConnectionRecovery();
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnConnectionRecovery");
                    break;
                }
                case RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // width is converted to the new connection status and height to the change
                    // reason through their lookup helpers, not by ordinal indexing.
                    com.alivc.rtc.internal.SizeRecord dimension = new com.alivc.rtc.internal.SizeRecord();
                    dimension.unmarshall(data);
                    if (dimension.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onConnectionStatusChange Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onConnectionStatusChange");
                    mListener.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.getAliRtcConnectionStatus(dimension.width),
                            AliRtcEngine.AliRtcConnectionStatusChangeReason.getConnectionStatusChangeReason(dimension.height));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onConnectionStatusChange");
                    break;
                }
                case RTC_EVENT_ONUSERAUDIOMUTED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // text is the user id and enabled is forwarded as the mute flag. The
                    // video-mute case below decodes the same record type and differs only in the
                    // notify method it calls.
                    NamedFlagRecord flagNotify = new NamedFlagRecord();
                    flagNotify.unmarshall(data);
                    if (flagNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(flagNotify.text, "", "onUserAudioMuted Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnUserAudioMuted");
                    mNotify.onUserAudioMuted(String.valueOf(flagNotify.text), flagNotify.enabled);
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnUserAudioMuted");
                    break;
                }
                case RTC_EVENT_ONUSERVIDEOMUTED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    NamedFlagRecord flagNotify = new NamedFlagRecord();
                    flagNotify.unmarshall(data);
                    if (flagNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(flagNotify.text, "", "onUserVideoMuted Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserVideoMuted");
                    mNotify.onUserVideoMuted(String.valueOf(flagNotify.text), flagNotify.enabled);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserVideoMuted");
                    break;
                }
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserAudioInterruptedBegin");
                    // StringRecord carries only the user id. The four cases from interruption
                    // begin to will-become-active share this shape and differ only in their notify
                    // method and in whether the start log is written before or after decoding.
                    StringRecord stringNotify = new StringRecord();
                    stringNotify.unmarshall(data);
                    if (stringNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringNotify.text, "", "onUserAudioInterruptedBegin Parcelable Exception");
                        }
                    }
                    mNotify.onUserAudioInterruptedBegin(String.valueOf(stringNotify.text));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserAudioInterruptedBegin");
                    break;
                }
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if(mNotify == null) {
                        return;
                    }
                    StringRecord stringNotify = new StringRecord();
                    stringNotify.unmarshall(data);
                    if (stringNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringNotify.text, "", "onUserAudioInterruptedEnded Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserAudioInterruptedEnded");
                    mNotify.onUserAudioInterruptedEnded(String.valueOf(stringNotify.text));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserAudioInterruptedEnded");
                    break;
                }
                case RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    StringRecord stringNotify = new StringRecord();
                    stringNotify.unmarshall(data);
                    if (stringNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringNotify.text, "", "onUserWillResignActive Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserWillResignActive");
                    mNotify.onUserWillResignActive(String.valueOf(stringNotify.text));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserWillResignActive");
                    break;
                }
                case RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    StringRecord stringNotify = new StringRecord();
                    stringNotify.unmarshall(data);
                    if (stringNotify.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringNotify.text, "", "onUserWillBecomeActive Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserWillBecomeActive");
                    mNotify.onUserWillBecomeActive(String.valueOf(stringNotify.text));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserWillBecomeActive");
                    break;
                }
                case RTC_EVENT_ONUPDATEROLE_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserWillBecomeActive");
                    // major and minor are each converted through
                    // AliRTCSdkClientRole.fromNativeIndex and passed in that order. name is used
                    // only in the feedback report.
                    NamedPairRecord clientPickRoles = new NamedPairRecord();
                    clientPickRoles.unmarshall(data);
                    if (clientPickRoles.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(clientPickRoles.name, "", "onUpdateRoleNotify Parcelable Exception");
                        }
                    }
                    mListener.onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole.fromNativeIndex(clientPickRoles.major),
                            AliRtcEngine.AliRTCSdkClientRole.fromNativeIndex(clientPickRoles.minor));
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserWillBecomeActive");
                    break;
                }
                case RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnMessage");
                    // Three decoded strings are forwarded in their decoded order. Because the
                    // feedback report carries empty identifiers, a failed decode here cannot be
                    // traced to a user from the report alone.
                    com.alivc.rtc.internal.ThreeStringRecord dataTriple = new com.alivc.rtc.internal.ThreeStringRecord();
                    dataTriple.unmarshall(data);
                    if (dataTriple.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onMessage Parcelable Exception");
                        }
                    }
                    mNotify.onMessage(dataTriple.first, dataTriple.second, dataTriple.third);
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnMessage");
                    break;
                }
                case RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // code is logged as the result and forwarded with name and description. The
                    // listener receives exactly these three fields in that order.
                    IdStringRecord message = new IdStringRecord();
                    message.unmarshall(data);
                    if (message.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onUplinkChannelMessage Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnUplinkChannelMessage: result:" + message.code);
                    mNotify.onUplinkChannelMessage(message.code, message.name, message.description);
                    LogRouter.logInfo(TAG, "[API][End][Callback]OnUplinkChannelMessage");
                    break;
                }
                case RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // Only a video callback exists for this event. height, the audio-track field,
                    // is used only by the log line, and the callback is skipped when width equals
                    // the AliRtcVideoTrackNo value.
                    NamedSizeParcel track = new NamedSizeParcel();
                    track.unmarshall(data);
                    if (track.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(track.name, "", "OnFirstFrameReceived Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnFirstFrameReceived: userId:" + track.name
                            + "&&audioTrack:" + AliRtcEngine.AliRtcAudioTrack.values()[track.height]
                            + "&&videoTrack.:" + AliRtcEngine.AliRtcVideoTrack.values()[track.height]
                            + "&&time_cost_ms:" + track.flags);
                    if (track.width != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        mNotify.onFirstVideoFrameReceived(track.name,
                                AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(track.width), track.flags);
                    }
                    LogRouter.logInfo(TAG, "[API][End][Callback]onFirstPacketReceived");
                    break;
                }
                case RTC_Event_OnTrackFirstRemoteVideoDecoded_Type:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // first selects the video track through getAliRtcVideoTrack and second is
                    // forwarded as the elapsed value. Unlike most cases, no end marker is logged
                    // after the listener returns.
                    TitledPairParcel videoDecoded = new TitledPairParcel();
                    videoDecoded.unmarshall(data);
                    if (videoDecoded.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(videoDecoded.title, "", "onFirstRemoteVideoDecoded Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onFirstRemoteVideoDecoded: userId:" + videoDecoded.title + "&& elapsed: " + videoDecoded.second);
                    mNotify.onFirstRemoteVideoDecoded(String.valueOf(videoDecoded.title),
                            AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(videoDecoded.first), videoDecoded.second);
                    break;
                }
                case RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE:
                case RTC_Event_OnTrackFirstRemoteAudioDecoded_Type:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null ) {
                        return;
                    }
                    // width carries the audio track and is used only for the track-aware id. The
                    // older id ignores it and forwards only the user id and the elapsed value held
                    // in height.
                    StringPairParcel stringIntent = new StringPairParcel();
                    stringIntent.unmarshall(data);
                    if (stringIntent.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(stringIntent.name, "", "onFirstRemoteAudioDecoded Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onFirstRemoteAudioDecoded: userId:" + stringIntent.name + "&& elapsed: " + stringIntent.height);
                    if (eventId == RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE) {
                        mNotify.onFirstRemoteAudioDecoded(String.valueOf(stringIntent.name), stringIntent.height);
                    } else if (eventId == RTC_Event_OnTrackFirstRemoteAudioDecoded_Type) {
                        mNotify.onFirstRemoteAudioDecoded(String.valueOf(stringIntent.name),
                                AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(stringIntent.width),
                                stringIntent.height);
                    }
                    break;
                }
                case RTC_EVENT_ONUSERVIDEOENABLED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // text is the user id and enabled the video-enabled flag. The record differs
                    // from the mute cases, but the user id is wrapped in String.valueOf in the
                    // same way.
                    LabelFlagRecord videoEnable = new LabelFlagRecord();
                    videoEnable.unmarshall(data);
                    if (videoEnable.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(videoEnable.text, "", "onUserVideoEnabled Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onUserVideoEnabled");
                    mNotify.onUserVideoEnabled(String.valueOf(videoEnable.text), videoEnable.enabled);
                    LogRouter.logInfo(TAG, "[API][End][Callback]onUserVideoEnabled");
                    break;
                }
                case RTC_EVENT_ONRESOLUTIONCHANGED_TYPE:{
                    AliRtcEngineNotify mNotify = getNotifyListener();
                    if( mNotify == null) {
                        return;
                    }
                    // width indexes AliRtcVideoTrack.values() by ordinal, unlike the
                    // getAliRtcVideoTrack lookups used elsewhere. height and flags are forwarded
                    // unchanged as the two remaining integers.
                    NamedTripleAltParcel dimens = new NamedTripleAltParcel();
                    dimens.unmarshall(data);
                    if (dimens.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback(dimens.name, "", "onVideoResolutionChanged Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]videoResolutionChanged");
                    mNotify.onVideoResolutionChanged(String.valueOf(dimens.name),
                            AliRtcEngine.AliRtcVideoTrack.values()[dimens.width], dimens.height, dimens.flags);
                    LogRouter.logInfo(TAG, "[API][End][Callback]videoResolutionChanged");
                    break;
                }
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }

                    // index selects the video track. The decoded encoderParams object is handed
                    // over as it came out of the record, so the listener sees that instance
                    // itself.
                    EncoderParamsParcel params = new EncoderParamsParcel();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onRequestVideoExternalEncoderParameter Parcelable Exception");
                        }
                    }
                    mListener.onRequestVideoExternalEncoderParameter(
                            AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(params.index),
                            params.encoderParams);
                    break;
                }
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }

                    // first selects the track, second converts to the encoded frame type through
                    // fromNativeIndex, and enabled is forwarded as the flag.
                    FlagParcel params = new FlagParcel();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onRequestVideoExternalEncoderFrame Parcelable Exception");
                        }
                    }
                    mListener.onRequestVideoExternalEncoderFrame(
                            AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(params.first),
                            AliRtcEngine.AliRtcVideoEncodedFrameType.fromNativeIndex(params.second),
                            params.enabled);
                    break;
                }
                case RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // code selects the video track and enabled is forwarded. Like the other
                    // encoder-related cases, this one logs nothing before or after the listener
                    // call.
                    IntFlagRecord params = new IntFlagRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onPublishStaticVideoFrame Parcelable Exception");
                        }
                    }
                    mListener.onPublishStaticVideoFrame(AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(params.code),
                            params.enabled);

                    break;
                }

                case RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // label and count are forwarded unchanged. The stop-publish, subscribe and
                    // stop-subscribe results use the same record and the same two-argument shape,
                    // differing only in the listener method they call.
                    LabelCountRecord params = new LabelCountRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onPublishStreamByRtsResult Parcelable Exception");
                        }
                    }
                    mListener.onPublishStreamByRtsUrlResult(params.label, params.count);
                    break;
                }
                case RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LabelCountRecord params = new LabelCountRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onStopPublishStreamByRtsResult Parcelable Exception");
                        }
                    }
                    mListener.onStopPublishStreamByRtsUrlResult(params.label, params.count);
                    break;
                }
                case RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LabelCountRecord params = new LabelCountRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onSubscribeStreamByRtsResult Parcelable Exception");
                        }
                    }
                    mListener.onSubscribeStreamByRtsUrlResult(params.label, params.count);
                    break;
                }
                case RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    LabelCountRecord params = new LabelCountRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onStopSubscribeStreamByRtsResult Parcelable Exception");
                        }
                    }
                    mListener.onStopSubscribeStreamByRtsUrlResult(params.label, params.count);
                    break;
                }
                case RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // Two decoded strings are forwarded in order. As with the other RTS results,
                    // no log line surrounds the listener call.
                    TwoStringRecord params = new TwoStringRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onSubscribedRtsStreamBeyondLimit Parcelable Exception");
                        }
                    }
                    mListener.onSubscribedRtsStreamBeyondLimit(params.first, params.second);
                    break;
                }
                case RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // name and value are forwarded unchanged. The resume case below decodes the
                    // same record type and calls the matching resume method.
                    NameValueRecord params = new NameValueRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onPauseRtsStreamResult Parcelable Exception");
                        }
                    }
                    mListener.onPauseRtsStreamResult(params.name, params.value);
                    break;
                }
                case RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    NameValueRecord params = new NameValueRecord();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onResumeRtsStreamResult Parcelable Exception");
                        }
                    }
                    mListener.onResumeRtsStreamResult(params.name, params.value);
                    Log.w(TAG, "wrong event id::event=" + eventId);
                    break;
                }
                case RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE: {
                    AliRtcEngineEventListener mListener = getEventListener();
                    if(mListener == null ) {
                        return;
                    }
                    // code maps to the device type and count to the exception type, each through
                    // its own lookup helper. text is forwarded as the message.
                    IntPairStringParcel params = new IntPairStringParcel();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "onLocalDeviceException Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnLocalDeviceException");
                    mListener.OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType.getAliRtcEngineLocalDeviceType(params.code),
                            AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.getAliRtcEngineLocalDeviceExceptionType(params.count),
                            params.text);
                    break;
                }
                case RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if (mListener == null) {
                        return;
                    }
                    // The decoded value goes to the listener as a raw int with no enum conversion,
                    // and no end marker is logged.
                    com.alivc.rtc.internal.BigEndianIntResult params = new com.alivc.rtc.internal.BigEndianIntResult();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "AliRtcAudioDeviceState Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]onLocalAudioStateChanged");
                    mListener.OnLocalAudioStateChanged(params.value);
                    break;
                }
                case RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE:{
                    AliRtcEngineEventListener mListener = getEventListener();
                    if (mListener == null) {
                        return;
                    }
                    // The decoded code is forwarded as a raw int with no conversion. This mirrors
                    // the audio device-state case.
                    ResultCodeParcel params = new ResultCodeParcel();
                    params.unmarshall(data);
                    if (params.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", "", "OnLocalVideoStateChanged Parcelable Exception");
                        }
                    }
                    LogRouter.logInfo(TAG, "[API][Callback]OnLocalVideoStateChanged");
                    mListener.OnLocalVideoStateChanged(params.code);
                    break;
                }
                // Ids without a case, including 46 to 53, 70 and 71 that belong to
                // onTrackStateChangedJNI, end here. They are logged through android.util.Log
                // rather than LogRouter, and no listener is called.
                default: {
                    /* Warning on wrong event id */
                    Log.w(TAG, "wrong event id::event=" + eventId);
                    break;
                }
            }
        }
    }

    /**
     * Dispatches publish and subscribe state changes to the event listener. Unlike
     * OnEventNotifyJNI2, it checks both listeners up front and returns if either one is missing,
     * even though only the event listener is called, so a notify listener must also be set for
     * these events to arrive. Ids outside its cases fall out of the switch with no log.
     */
    void onTrackStateChangedJNI(int eventId, byte[] data) {

        synchronized (AliRtcEngineImpl.mListenerLock){
            AliRtcEngineEventListener mListener = getEventListener();
            if(mListener == null ) {
                return;
            }
            AliRtcEngineNotify mNotify = getNotifyListener();
            if(mNotify == null ) {
                return;
            }
            switch (eventId) {
                case RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE:
                case RTC_Event_OnAudioTrackPublishStateChanged_Type: {
                    // size and offset index AliRtcPublishState.values() as the first and second
                    // state, flags is forwarded unchanged, name is passed as the string argument,
                    // and count indexes AliRtcPublishStateChangedReason.values(). All of this
                    // indexing is by ordinal, so out-of-range values throw.
                    MultiFieldRecord publishStateData = new MultiFieldRecord();
                    publishStateData.unmarshall(data);
                    if (publishStateData.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", publishStateData.name, "onAudioPublishStateChanged Parcelable Exception");
                        }
                    }

                    // Each branch calls the overload that takes a reason first and then the
                    // overload without it, using identical leading arguments. The listener
                    // therefore sees two calls per event.
                    if (eventId == RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE) {
                        mListener.onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                                publishStateData.name, AliRtcEngine.AliRtcPublishStateChangedReason.values()[publishStateData.count]);
                        mListener.onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                                publishStateData.name);
                    } else if (eventId == RTC_Event_OnAudioTrackPublishStateChanged_Type) {
                        // For the track-aware id, code also indexes AliRtcAudioTrack.values() by
                        // ordinal and is passed ahead of the two states. The reason-less overload
                        // again follows.
                        mListener.onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack.values()[publishStateData.code],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                                publishStateData.name, AliRtcEngine.AliRtcPublishStateChangedReason.values()[publishStateData.count]);
                        mListener.onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack.values()[publishStateData.code],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                                AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset],
                                publishStateData.flags, publishStateData.name);
                    }
                    break;
                }
                case RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE: {
                    // The video publish change uses the same record layout and the same pair of
                    // overloads as the older audio case, without a track argument.
                    MultiFieldRecord publishStateData = new MultiFieldRecord();
                    publishStateData.unmarshall(data);
                    if (publishStateData.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", publishStateData.name, "onVideoPublishStateChanged Parcelable Exception");
                        }
                    }
                    mListener.onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name, AliRtcEngine.AliRtcPublishStateChangedReason.values()[publishStateData.count]);
                    mListener.onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name);
                    break;
                }
                case RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE: {
                    // The dual-stream publish change decodes the same fields and likewise invokes
                    // the overload with a reason, then the one without.
                    MultiFieldRecord publishStateData = new MultiFieldRecord();
                    publishStateData.unmarshall(data);
                    if (publishStateData.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", publishStateData.name, "onDualStreamPublishStateChanged Parcelable Exception");
                        }
                    }
                    mListener.onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name, AliRtcEngine.AliRtcPublishStateChangedReason.values()[publishStateData.count]);
                    mListener.onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name);
                    break;
                }
                case RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE: {
                    // The screen-share publish change follows the same decode and double-dispatch
                    // pattern as the video case.
                    MultiFieldRecord publishStateData = new MultiFieldRecord();
                    publishStateData.unmarshall(data);
                    if (publishStateData.hasFailed()) {
                        AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                        if (engine != null) {
                            engine.internalReportFeedback("", publishStateData.name, "onScreenSharePublishStateChanged Parcelable Exception");
                        }
                    }
                    mListener.onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name, AliRtcEngine.AliRtcPublishStateChangedReason.values()[publishStateData.count]);
                    mListener.onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[publishStateData.size],
                            AliRtcEngine.AliRtcPublishState.values()[publishStateData.offset], publishStateData.flags,
                            publishStateData.name);
                    break;
                }
                case RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE:
                case RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE:
                case RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE:
                case RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE:
                // Five subscribe-related ids share this case, and the inner if chain picks the
                // record and the callback. The audio, video and screen-share branches decode a
                // LabeledStatsRecord, while the final else, reached only by the stream-type id,
                // decodes a different record.
                case RTC_Event_OnAudioTrackSubscribeStateChanged_Type: {
                    if (eventId == RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE
                            || eventId == RTC_Event_OnAudioTrackSubscribeStateChanged_Type) {

                        // name is the user id, width and height index
                        // AliRtcSubscribeState.values() as the two states, rotation is forwarded
                        // as an int, and path goes out as the final string. name and path also
                        // fill the feedback report.
                        LabeledStatsRecord stats = new LabeledStatsRecord();
                        stats.unmarshall(data);
                        if (stats.hasFailed()) {
                            AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                            if (engine != null) {
                                engine.internalReportFeedback(stats.name, stats.path, "onAudioSubscribeStateChanged Parcelable Exception");
                            }
                        }
                        if (eventId == RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE) {
                            mListener.onAudioSubscribeStateChanged(stats.name,
                                    AliRtcEngine.AliRtcSubscribeState.values()[stats.width],
                                    AliRtcEngine.AliRtcSubscribeState.values()[stats.height],
                                    stats.rotation, stats.path);
                        } else if (eventId == RTC_Event_OnAudioTrackSubscribeStateChanged_Type) {
                            // The track-aware id additionally indexes AliRtcAudioTrack.values()
                            // with type and passes it second. Only one audio overload is called
                            // per event here, unlike the publish cases.
                            mListener.onAudioSubscribeStateChanged(stats.name,
                                    AliRtcEngine.AliRtcAudioTrack.values()[stats.type],
                                    AliRtcEngine.AliRtcSubscribeState.values()[stats.width],
                                    AliRtcEngine.AliRtcSubscribeState.values()[stats.height],
                                    stats.rotation, stats.path);
                        }

                    } else if (eventId == RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE){

                        // The video subscribe change uses the same field mapping as the older
                        // audio case, calling onVideoSubscribeStateChanged instead.
                        LabeledStatsRecord stats = new LabeledStatsRecord();
                        stats.unmarshall(data);
                        if (stats.hasFailed()) {
                            AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                            if (engine != null) {
                                engine.internalReportFeedback(stats.name, stats.path, "onVideoSubscribeStateChanged Parcelable Exception");
                            }
                        }
                        mListener.onVideoSubscribeStateChanged(stats.name,
                                AliRtcEngine.AliRtcSubscribeState.values()[stats.width],
                                AliRtcEngine.AliRtcSubscribeState.values()[stats.height],
                                stats.rotation, stats.path);

                    } else if (eventId == RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE){

                        // The screen-share subscribe change has the same mapping again, with its
                        // own listener method.
                        LabeledStatsRecord stats = new LabeledStatsRecord();
                        stats.unmarshall(data);
                        if (stats.hasFailed()) {
                            AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                            if (engine != null) {
                                engine.internalReportFeedback(stats.name, stats.path, "onScreenShareSubscribeStateChanged Parcelable Exception");
                            }
                        }
                        mListener.onScreenShareSubscribeStateChanged(stats.name,
                                AliRtcEngine.AliRtcSubscribeState.values()[stats.width],
                                AliRtcEngine.AliRtcSubscribeState.values()[stats.height],
                                stats.rotation, stats.path);

                    } else {
                        // title and label identify the stream in both the callback and the
                        // feedback report. width and height index AliRtcVideoStreamType.values()
                        // as the two stream types, and flags is forwarded as an int between them.
                        StringRecordParcel clientRoles = new StringRecordParcel();
                        clientRoles.unmarshall(data);
                        if (clientRoles.hasFailed()) {
                            AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                            if (engine != null) {
                                engine.internalReportFeedback(clientRoles.title, clientRoles.label, "onSubscribeStreamTypeChanged Parcelable Exception");
                            }
                        }
                        mListener.onSubscribeStreamTypeChanged(clientRoles.title,
                                AliRtcEngine.AliRtcVideoStreamType.values()[clientRoles.width],
                                AliRtcEngine.AliRtcVideoStreamType.values()[clientRoles.height],
                                clientRoles.flags,
                                clientRoles.label);

                    }
                    break;
                }
            }
        }
    }

    //发布Native回调的指标信息
    void OnAliRtcStatsJNI(byte[] data) {
        // Builds a fresh AliRtcStats for every report from the decoded LongStatsRecord. The two
        // CPU fields come from DeviceMonitor calls at the moment this callback runs rather than
        // from the payload, so they reflect a Java-side reading taken when the report is
        // delivered.
        synchronized (AliRtcEngineImpl.mListenerLock){
            AliRtcEngineNotify mNotify = getNotifyListener();
            if( mNotify == null) {
                return;
            }

            LongStatsRecord stats = new LongStatsRecord();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onAliRtcStats Parcelable Exception");
                }
            }
            // Each output field takes exactly one record field, with no scaling or unit conversion
            // here. Values reach the listener in whatever units the native payload uses.
            AliRtcEngine.AliRtcStats mData = new AliRtcEngine.AliRtcStats();
            mData.availableSendKbitrate = stats.duration;
            mData.sentKbitrate = stats.bytesSent;
            mData.rcvdKbitrate = stats.bytesRecv;
            mData.sentBytes = stats.packetsSent;
            mData.rcvdBytes = stats.packetsLost;
            mData.cpuUsage = DeviceMonitor.getCpuUsage();
            mData.systemCpuUsage = DeviceMonitor.getMemoryUsage();

            mData.videoRcvdKbitrate = stats.videoBytes;
            mData.videoSentKbitrate = stats.videoPackets;
            mData.callDuration = stats.audioBytes;
            mData.sentLossRate = stats.audioPackets;
            mData.sentLossPkts = stats.jitter;
            mData.sentExpectedPkts = stats.rtt;
            mData.rcvdLossRate = stats.fps;
            mData.rcvdLossPkts = stats.frameWidth;
            mData.rcvdExpectedPkts = stats.frameHeight;
            mData.lastmileDelay = stats.timestamp;

            mNotify.onAliRtcStats(mData);
        }
    }

    void OnAliRTCLocalAudioStatsJNI(byte[] data) {
        // Only track is converted, through fromNativeIndex; the other nine fields are copied as
        // decoded. A new AliRtcLocalAudioStats is created for each call, so the listener may keep
        // the object it receives.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }

            LocalAudioStatsParcel stats = new LocalAudioStatsParcel();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onRtcLocalAudioStats Parcelable Exception");
                }
            }
            AliRtcEngine.AliRtcLocalAudioStats localAudioStats = new AliRtcEngine.AliRtcLocalAudioStats();
            localAudioStats.track = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(stats.track);
            localAudioStats.sentSamplerate = stats.sampleRate;
            localAudioStats.numChannel = stats.channelCount;
            localAudioStats.sentBitrate = stats.sentBitrate;
            localAudioStats.sentLoss = stats.sentLoss;
            localAudioStats.sentCount = stats.sentCount;
            localAudioStats.targetEncodeBitrate = stats.targetEncodeBitrate;
            localAudioStats.actualEncodeBitrate = stats.actualEncodeBitrate;
            localAudioStats.rtt = stats.rtt;
            localAudioStats.sendBytes = stats.sendBytes;

            mNotify.onRtcLocalAudioStats(localAudioStats);
        }
    }

    void OnAliRTCRemoteAudioStatsJNI(byte[] data) {
        // The decoded name becomes the stats user id and also fills the feedback report on a
        // failed decode. codec is converted to the audio track, and every other field is copied
        // without conversion.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }

            ExtendedStatsRecord stats = new ExtendedStatsRecord();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback(stats.name, "", "onRtcRemoteAudioStats Parcelable Exception");
                }
            }
            AliRtcEngine.AliRtcRemoteAudioStats remoteAudioStats = new AliRtcEngine.AliRtcRemoteAudioStats();
            remoteAudioStats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(stats.codec);
            remoteAudioStats.sampleRate = stats.profile;
            remoteAudioStats.channels = stats.level;
            remoteAudioStats.quality = stats.width;
            remoteAudioStats.audioLossRate = stats.bitrate;
            remoteAudioStats.rcvdBitrate = stats.keyInterval;
            remoteAudioStats.totalFrozenTimes = stats.bFrames;
            remoteAudioStats.audioTotalFrozenTime = stats.refFrames;
            remoteAudioStats.audioTotalFrozenRate = stats.channels;
            remoteAudioStats.network_transport_delay = stats.height;
            remoteAudioStats.jitter_buffer_delay = stats.fps;
            remoteAudioStats.userId = stats.name;
            remoteAudioStats.rtt = stats.channelMask;
            remoteAudioStats.packetLossRate = stats.ratio;
            remoteAudioStats.e2eDelay = stats.sampleRate;
            remoteAudioStats.recvBytes = stats.timestamp;

            mNotify.onRtcRemoteAudioStats(remoteAudioStats);
        }
    }

    void OnAliRTCAudioStutterStatsJNI(byte[] data) {
        // Converts two fields to enums, the track and the module to blame, through
        // fromNativeIndex. It is the only stats handler here that logs its result, and it does so
        // after conversion, so the log shows the enum values the listener receives.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            com.alivc.rtc.internal.StringPairIntRecord stats = new com.alivc.rtc.internal.StringPairIntRecord();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onRtcLocalAudioStutterStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcAudioStutterStats stutterStats = new AliRtcEngine.AliRtcAudioStutterStats();
            stutterStats.userId = stats.address;
            stutterStats.desc = stats.url;
            stutterStats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(stats.port);
            stutterStats.reasonModule = AliRtcEngine.AliRtcAudioModule.fromNativeIndex(stats.retries);

            LogRouter.logInfo(TAG, "[API][End][Callback]onRtcAudioStutterStats uid=" + stutterStats.userId
                    + ", track=" + stutterStats.audioTrack + ", reason=" + stutterStats.reasonModule
                    + ", desc=" + stutterStats.desc);
            mNotify.onRtcAudioStutterStats(stutterStats);
        }
    }

    void OnAliRTCLocalVideoStatsJNI(byte[] data) {
        // version selects the video track through getAliRtcVideoTrack. The other fifteen fields
        // are copied without conversion into a new AliRtcLocalVideoStats for each call.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }

            BigEndianStatsParcel stats = new BigEndianStatsParcel();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onRtcLocalVideoStats Parcelable Exception");
                }
            }
            AliRtcEngine.AliRtcLocalVideoStats localVideoStats = new AliRtcEngine.AliRtcLocalVideoStats();
            localVideoStats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(stats.version);
            localVideoStats.captureWidth = stats.flags;
            localVideoStats.captureHeight = stats.width;
            localVideoStats.encodeWidth = stats.height;
            localVideoStats.encodeHeight = stats.fps;
            localVideoStats.targetEncodeBitrate = stats.codec;
            localVideoStats.actualEncodeBitrate = stats.profile;
            localVideoStats.sentBitrate = stats.bitrate;
            localVideoStats.captureFps = stats.level;
            localVideoStats.sentFps = stats.minBitrate;
            localVideoStats.encodeFps = stats.maxBitrate;
            localVideoStats.avgQp = stats.gop;
            localVideoStats.rtt = stats.reserved;
            localVideoStats.videoSendBytes = stats.timestamp;
            localVideoStats.renderFps = stats.sequence;
            localVideoStats.codeType = stats.checksum;

            mNotify.onRtcLocalVideoStats(localVideoStats);
        }
    }

    void OnAliRTCRemoteVideoStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            // A null payload returns before decoding, without a feedback report or a log. This is
            // the only stats handler with that check; the others hand data straight to unmarshall.
            if (data == null) {
                return;
            }
            PerformanceStatsRecord stats = new PerformanceStatsRecord();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback(stats.label, "", "onRtcRemoteVideoStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcRemoteVideoStats remoteVideoStats = new AliRtcEngine.AliRtcRemoteVideoStats();
            // width selects the video track, label becomes the user id, and the remaining fields
            // are copied without scaling into a new AliRtcRemoteVideoStats.
            remoteVideoStats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(stats.width);
            remoteVideoStats.width = stats.height;
            remoteVideoStats.height = stats.stride;
            remoteVideoStats.decodeFps = stats.format;
            remoteVideoStats.renderFps = stats.rotation;
            remoteVideoStats.frozenTimes = stats.colorRange;
            remoteVideoStats.videoTotalFrozenTime = stats.cropX;
            remoteVideoStats.videoTotalFrozenRate = stats.cropY;

            remoteVideoStats.userId = stats.label;
            remoteVideoStats.rtt = stats.flags;
            remoteVideoStats.e2eDelay = stats.level;
            remoteVideoStats.packetLossRate = stats.ratio;
            remoteVideoStats.rtpLoss = stats.numerator;
            remoteVideoStats.rtpCount = stats.denominator;
            remoteVideoStats.recvBitrate = stats.depth;
            remoteVideoStats.recvBytes = stats.duration;

            mNotify.onRtcRemoteVideoStats(remoteVideoStats);
        }
    }

    void OnLastmileDetectResultWithQualityJNI(byte[] data) {
        // The single decoded value indexes AliRtcNetworkQuality.values() by ordinal. The log line
        // indexes first, so an out-of-range value throws before the listener is reached.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }
            com.alivc.rtc.internal.IntResult stats = new com.alivc.rtc.internal.IntResult();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onNetworkQualityProbeTest Parcelable Exception");
                }
            }
            LogRouter.logInfo(TAG, "[API][Callback]onNetworkQualityProbeTestJNI: networkQuality:" + AliRtcEngine.AliRtcNetworkQuality.values()[stats.value]);
            mListener.onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality.values()[stats.value]);
            LogRouter.logInfo(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    /**
     * All results arrive as plain ints, so there is no decode step and no feedback path. Seven of
     * the eight arguments fill a new probe-result object, and code is passed alongside it as a
     * separate argument.
     */
    void OnLastmileDetectResultWithBandWidthJNI(int code, int rtt, int upLoss, int upJitter, int upBandwidth, int downLoss, int downJitter, int downBandwidth) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }

            LogRouter.logInfo(TAG, "[API][Callback]OnLastmileDetectResultWithBandWidthJNI : code "
                    + code
                    + " rtt " + rtt + " upLoss:" + upLoss
                    + " upJitter "  + upJitter
                    + " upBandWidth " + upBandwidth
                    + " downLoss "  + downLoss
                    + " downJitter " + downJitter
                    + " downBandWidth " + downBandwidth);

            AliRtcEngine.AlirtcNetworkQualityProbeResult probe = new AliRtcEngine.AlirtcNetworkQualityProbeResult();
            probe.rtt = rtt;
            probe.uplinkPacketLossRate = upLoss;
            probe.upLinkAvailableBandwidth = upBandwidth;
            probe.upLinkJitter = upJitter;
            probe.downLinkPacketLossRate = downLoss;
            probe.downLinkAvailableBandwidth = downBandwidth;
            probe.downLinkJitter = downJitter;
            mListener.onNetworkQualityProbeTestResult(code, probe);
            LogRouter.logInfo(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    void OnAudioAccompanyStateChangedJNI(byte[] data) {
        // first converts to the accompaniment state and second to the error code, both through
        // fromNativeIndex. The state is converted twice, once for the log and once for the call.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            com.alivc.rtc.internal.IntPairRecord stats = new com.alivc.rtc.internal.IntPairRecord();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onAudioAccompanyStateChanged Parcelable Exception");
                }
            }
            LogRouter.logInfo(TAG, "[API][Callback]onAudioAccompanyStateChanged: audioPlayingStatus:" + AliRtcEngine.AliRtcAudioAccompanyStateCode.fromNativeIndex(stats.first));
            mNotify.onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode.fromNativeIndex(stats.first),
                    AliRtcEngine.AliRtcAudioAccompanyErrorCode.fromNativeIndex(stats.second));
            LogRouter.logInfo(TAG, "[API][End][Callback]onAudioAccompanyStateChanged");
        }
    }

    void OnAudioFileInfoJNI(int errorCode, String filePath, long durationMs) {
        // errorCode is converted through AliRtcAudioAccompanyErrorCode.fromNativeIndex. filePath
        // and durationMs fill a new AliRtcAudioFileInfo without checks, so a null path reaches the
        // listener as null.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }

            LogRouter.logInfo(TAG, "[API][Callback]OnAudioFileInfo: errorCode:" + errorCode + "filePath:" + filePath + "durationMs:" + durationMs);
            AliRtcEngine.AliRtcAudioFileInfo audioFileInfo = new AliRtcEngine.AliRtcAudioFileInfo();
            audioFileInfo.filePath = filePath;
            audioFileInfo.durationMs = durationMs;
            mNotify.onAudioFileInfo(audioFileInfo, AliRtcEngine.AliRtcAudioAccompanyErrorCode.fromNativeIndex(errorCode));
            LogRouter.logInfo(TAG, "[API][End][Callback]OnAudioFileInfo");
        }
    }

    void OnRemoteAudioAccompanyStartedJNI(String userId) {
        // The user id is forwarded as received, with no String.valueOf wrapping, so a null from
        // the native side reaches the listener unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            LogRouter.logInfo(TAG, "[API][Callback]OnRemoteAudioAccompanyStartedJNI: " + userId);
            mNotify.onRemoteAudioAccompanyStarted(userId);
            LogRouter.logInfo(TAG, "[API][End][Callback]OnRemoteAudioAccompanyStartedJNI");
        }
    }

    void OnRemoteAudioAccompanyFinishedJNI(String userId) {
        // Mirrors the started notice: the same lock, the same null listener check, and the user id
        // passed through unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            LogRouter.logInfo(TAG, "[API][Callback]OnRemoteAudioAccompanyFinishedJNI: " + userId);
            mNotify.onRemoteAudioAccompanyFinished(userId);
            LogRouter.logInfo(TAG, "[API][End][Callback]OnRemoteAudioAccompanyFinishedJNI");
        }
    }

    void OnAudioEffectFinishedJNI(int soundId) {
        // soundId is passed through as the id the native side reports, with only start and end log
        // markers around the call.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            LogRouter.logInfo(TAG, "[API][Callback]OnAudioEffectFinished: " + soundId);
            mNotify.onAudioEffectFinished(soundId);
            LogRouter.logInfo(TAG, "[API][End][Callback]OnAudioEffectFinished");
        }
    }

    /**
     * Answers a native query with the device's Android API level. It takes no lock because it
     * reads a constant and touches no listener; the log line is written before the value is
     * returned.
     */
    int GetApiLevel() {
        LogRouter.logInfo(TAG, "[API][End][Callback]GetApiLevel");
        return Build.VERSION.SDK_INT;
    }

    void OnMediaRecordEventJNI(byte[] data) {
        // code is logged as the event and text as the file path, and both are forwarded without
        // conversion.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            IntStringParcel stats = new IntStringParcel();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onMediaRecordEvent Parcelable Exception");
                }
            }
            LogRouter.logInfo(TAG, "[API][Callback]onMediaRecordEvent: event:" + stats.code + "&&file_path:" + stats.text);
            mNotify.onMediaRecordEvent(stats.code, stats.text);
            LogRouter.logInfo(TAG, "[API][End][Callback]onMediaRecordEvent");
        }
    }

    void OnMediaExtensionMsgReceived(String stream_id, int media_type, byte[] data) {
        // The payload is passed straight to the listener without decoding, as the same array
        // object the native side supplied. Any change the listener makes to it is visible to every
        // other holder of that array.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onMediaExtensionMsgReceived(stream_id, media_type, data);
        }
    }

    void OnChannelRelayStateChangedJNI(int state, int code, String channelName) {
        // state and code are forwarded as raw ints alongside the channel name. No enum conversion
        // and no logging happen here.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onChannelRelayStateChanged(state, code, channelName);
        }
    }

    void OnChannelRelayEventJNI(int event) {
        // Forwards the relay event as a raw int with no logging.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onChannelRelayEvent(event);
        }
    }

    void OnRemoteVideoChangedJNI(String userId, int track, int state, int reason) {
        // track, state and reason each go through their own lookup helper; the user id is
        // forwarded unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onRemoteVideoChanged(userId, AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(track),
                    AliRtcEngine.AliRtcVideoState.getAliRtcVideoState(state),
                    AliRtcEngine.AliRtcVideoReason.getAliRtcVideoReason(reason));
        }
    }

    void OnAuthInfoWillExpireJNI() {
        // The will-expire and expired notices carry no data and only require a notify listener.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onAuthInfoWillExpire();
        }
    }

    void OnAuthInfoExpiredJNI() {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onAuthInfoExpired();
        }
    }
    void OnCalledApiExecutedJNI(int result, String api,  String source) {
        // result, api name and source are forwarded unchanged with no logging.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.onCalledApiExecuted(result, api, source);
        }
    }

    void OnRemoteUserSubscribedDataChannelJNI(String userId) {
        // Logs the user id, then forwards it unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            LogRouter.logInfo(TAG, "OnRemoteUserSubscribedDataChannel, uid=" + userId);
            mNotify.onRemoteUserSubscribedDataChannel(userId);
        }
    }

    void OnDataChannelMessageJNI(String userId, int type, long timestamp, int progress, byte[] buffer) {
       synchronized (AliRtcEngineImpl.mListenerLock) {
           // The debug log runs before the listener check, so data-channel traffic is logged even
           // when no notify listener is set.
           LogRouter.logDebug(TAG, "datachannel msg type=" + type + ", time=" + timestamp + ", progress=" + progress);
           AliRtcEngineNotify mNotify = getNotifyListener();
           if (mNotify == null) {
                return;
           }
           AliRtcEngine.AliRtcDataChannelMsg msg = new AliRtcEngine.AliRtcDataChannelMsg();
           // type is converted through fromNativeIndex. buffer is attached as the same array
           // rather than a copy, and timestamp becomes networkTime.
           msg.type = AliRtcEngine.AliRtcDataMsgType.fromNativeIndex(type);
           msg.networkTime = timestamp;
           msg.progress = progress;
           msg.data = buffer;
           mNotify.onDataChannelMessage(userId, msg);
       }
    }

    void OnAIAgentResultJNI(int code, String call_id, String message) {
        // Uses the event listener, unlike most plain-argument handlers, and forwards code, call id
        // and message unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if(mListener == null ) {
                return;
            }
            //call_id,msg
            mListener.OnAIAgentResult(code, call_id, message);
        }
    }

    void OnProfileStatsJNI(int code, String message) {
        // Forwards code and message unchanged to the notify listener.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            mNotify.OnProfileStats(code, message);
        }
    }

    void onExternalAudioStreamFrameFinishedJNI(boolean publish, int pushSequence) {
        // Logs publish and pushSequence, then forwards them unchanged.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify mNotify = getNotifyListener();
            if (mNotify == null) {
                return;
            }
            LogRouter.logInfo(TAG, "onExternalAudioStreamFrameFinishedJNI, publish=" + publish + ", pushSequence=" + pushSequence);
            mNotify.onExternalAudioStreamFrameFinished(publish, pushSequence);
        }
    }

    void OnPublishLiveStreamStateChangedJNI(String streamUrl, int state, int errCode) {
        // state and errCode are converted through their fromNativeIndex helpers, and the stream
        // URL identifies the task.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }
            mListener.onPublishLiveStreamStateChanged(streamUrl,
                    AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(state),
                    AliRtcEngine.AliEngineLiveTranscodingErrorCode.fromNativeIndex(errCode));
        }
    }

    void OnPublishLiveStreamStateChangedWithTaskIdJNI(String taskId, int state, int errCode) {
        // Same conversions as the URL-keyed variant, but the task is identified by taskId and a
        // separate listener method is called.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }
            mListener.onPublishLiveStreamStateChangedWithTaskId(taskId,
                    AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(state),
                    AliRtcEngine.AliEngineLiveTranscodingErrorCode.fromNativeIndex(errCode));
        }
    }

    void OnPublishTaskStateChangedJNI(String streamUrl, int state) {
        // state is converted to the publish-task status through fromNativeIndex and paired with
        // the stream URL.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }
            mListener.onPublishTaskStateChanged(streamUrl,
                    AliRtcEngine.AliRtcTrascodingPublishTaskStatus.fromNativeIndex(state));
        }
    }

    void OnPublishTaskStateChangedWithTaskIdJNI(String taskId, int state) {
        // Task-id keyed counterpart of the URL-based publish-task notice, with the same status
        // conversion.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if (mListener == null) {
                return;
            }
            mListener.onPublishTaskStateChangedWithTaskId(taskId,
                    AliRtcEngine.AliRtcTrascodingPublishTaskStatus.fromNativeIndex(state));
        }
    }

    void OnLiveStreamingSignalingResultJNI(byte[] data) {
        // Decodes the same OptionalIntResult as the bye event and forwards its value to the event
        // listener, logging before and after the call.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener mListener = getEventListener();
            if(mListener == null ) {
                return;
            }
            OptionalIntResult stats = new OptionalIntResult();
            stats.unmarshall(data);
            if (stats.hasFailed()) {
                AliRtcEngineImpl engine = mAliRtcEngineImplRef.get();
                if (engine != null) {
                    engine.internalReportFeedback("", "", "onLiveStreamingSignalingResult Parcelable Exception");
                }
            }
            LogRouter.logInfo(TAG, "[API][CallBack]OnLiveStreamingSignaling:Result:" + stats.value);
            mListener.onLiveStreamingSignalingResult(stats.value);
            LogRouter.logInfo(TAG, "[API][End][CallBack]OnLiveStreamingSignalingResult");
        }
    }
}
