/*
 * Represents a pusher error as a mutable pair of code and message. Public constants cover common
 * codes, and a lookup turns a raw code into a fresh error object.
 */
package com.alivc.live.pusher;

/**
 * An error of the pusher: a code and a message.
 */
public class AlivcLivePushError {
    public static final AlivcLivePushError ALIVC_COMMON_RETURN_SUCCESS =
            new AlivcLivePushError(0, "success");
    public static final AlivcLivePushError ALIVC_COMMON_RETURN_FAILED =
            new AlivcLivePushError(-1, "failed");
    public static final AlivcLivePushError ALIVC_PUSHER_ERROR_SDK_LIVE_PUSH_LOW_PERFORMANCE =
            new AlivcLivePushError(-100, "the device is too slow for the push");
    public static final AlivcLivePushError ALIVC_PUSHER_ERROR_SDK_MIC_EXCEPTION =
            new AlivcLivePushError(-200, "microphone exception");
    public static final AlivcLivePushError ALIVC_PUSHER_ERROR_SDK_SPEAKER_EXCEPTION =
            new AlivcLivePushError(-201, "speaker exception");
    public static final AlivcLivePushError ALIVC_PUSHER_ERROR_SDK_CAMERA_EXCEPTION =
            new AlivcLivePushError(-202, "camera exception");
    public static final AlivcLivePushError ALIVC_PUSHER_ERROR_SDK_DEVICE_EXCEPTION =
            new AlivcLivePushError(-203, "device exception");

    /**
     * These are the constants getErrorByCode searches. A new constant must be listed here too, or
     * its code looks up as "unknown error".
     */
    private static final AlivcLivePushError[] KNOWN = {
            ALIVC_COMMON_RETURN_SUCCESS, ALIVC_COMMON_RETURN_FAILED,
            ALIVC_PUSHER_ERROR_SDK_LIVE_PUSH_LOW_PERFORMANCE, ALIVC_PUSHER_ERROR_SDK_MIC_EXCEPTION,
            ALIVC_PUSHER_ERROR_SDK_SPEAKER_EXCEPTION, ALIVC_PUSHER_ERROR_SDK_CAMERA_EXCEPTION,
            ALIVC_PUSHER_ERROR_SDK_DEVICE_EXCEPTION};

    private int code;
    private String msg;

    public AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * @return a new error of the code (callers may change it), with the known message if any
     */
    public static AlivcLivePushError getErrorByCode(int code) {
        // A linear scan over seven entries; the first matching code wins.
        for (AlivcLivePushError error : KNOWN) {
            if (error.code == code) {
                // Builds a new object instead of returning the constant, so calling setCode or
                // setMsg on the result leaves the shared constant alone.
                return new AlivcLivePushError(code, error.msg);
            }
        }
        // An unlisted code keeps its value: getErrorByCode(-5) gives code -5 with "unknown error".
        return new AlivcLivePushError(code, "unknown error");
    }

    public int getCode() {
        return code;
    }

    /**
     * The public constants are ordinary instances, so calling this on one of them changes it for
     * every holder; copies from getErrorByCode can be changed freely.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AlivcLivePushError{code=" + code + ", msg=" + msg + "}";
    }
}
