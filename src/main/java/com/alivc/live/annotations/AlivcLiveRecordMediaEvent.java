package com.alivc.live.annotations;

/**
 * Local recording events sent by the engine.
 */
public enum AlivcLiveRecordMediaEvent {
    /**
     * Values are explicit: UNKNOWN is -1 while RECORD_STARTED is 0.
     */
    UNKNOWN(-1),
    RECORD_STARTED(0),
    RECORD_STOPPED(1),
    RECORD_ERROR(2);

    private final int value;

    AlivcLiveRecordMediaEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the event of a value; never null, {@link #UNKNOWN} for a value not listed
     */
    public static AlivcLiveRecordMediaEvent fromValue(int value) {
        for (AlivcLiveRecordMediaEvent event : values()) {
            if (event.value == value) {
                return event;
            }
        }
        return UNKNOWN;
    }

    /**
     * Only RECORD_ERROR; UNKNOWN and the start and stop events don't count as errors.
     */
    public boolean isOccurError() {
        return this == RECORD_ERROR;
    }
}
