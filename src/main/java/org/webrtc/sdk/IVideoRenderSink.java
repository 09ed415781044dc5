package org.webrtc.sdk;

import org.webrtc.model.SophonViewStatus;

/**
 * A view the engine renders into. It keeps the status of what it shows (null when unbound) and
 * listens to its own surface until removeListener().
 */
public interface IVideoRenderSink {
    /**
     * Null unbinds; a destroyed surface then clears no status.
     */
    void setSophonViewStatus(SophonViewStatus status);

    void removeListener();
}
