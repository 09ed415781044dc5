package com.alivc.rtc;

import java.nio.ByteBuffer;

/**
 * Utility class for handling audio frame dispatching
 * Consolidates all ByteBuffer management and observer dispatching logic
 */
class AudioFrameDispatcher {
    // Buffers for different audio sources, allocated on demand
    private ByteBuffer capturedBuffer = null;
    private ByteBuffer processCapturedBuffer = null;
    private ByteBuffer publishBuffer = null;
    private ByteBuffer playbackBuffer = null;
    private ByteBuffer mixedAllBuffer = null;
    private ByteBuffer remoteUserBuffer = null;

    // Observer management
    private AliRtcEngine.AliRtcAudioFrameObserver audioFrameObserver = null;
    /**
     * One lock guards the observer and all buffers, so dispatches from different sources run one
     * at a time.
     */
    private final Object lock = new Object();

    public AudioFrameDispatcher() {}

    /**
     * Get or allocate a buffer for the given source
     * Reuses existing buffer if available, allocates new one if needed
     */
    public ByteBuffer getOrAllocateBuffer(ByteBuffer existing) {
        // An existing buffer is returned unchanged, with its position and limit as they were.
        if (existing != null) {
            return existing;
        }
        // Allocate 2KB direct ByteBuffer
        return ByteBuffer.allocateDirect(2048);
    }

    /**
     * Set the audio frame observer
     * THREAD SAFE: Uses lock for visibility guarantee
     */
    public void setAudioFrameObserver(AliRtcEngine.AliRtcAudioFrameObserver observer) {
        synchronized (lock) {
            this.audioFrameObserver = observer;
        }
    }

    /**
     * Get the buffer for a specific source type, allocating it if needed
     * The buffer is cleared unless isCaptureSource is set
     */
    public ByteBuffer getSourceBuffer(boolean isCaptureSource, AliRtcEngine.AliRtcAudioSource source) {
        switch (source) {
            case AliRtcAudioSourceCaptured:
                capturedBuffer = getOrAllocateBuffer(capturedBuffer);
                if (!isCaptureSource) capturedBuffer.clear();
                return capturedBuffer;
            case AliRtcAudioSourceProcessCaptured:
                processCapturedBuffer = getOrAllocateBuffer(processCapturedBuffer);
                if (!isCaptureSource) processCapturedBuffer.clear();
                return processCapturedBuffer;
            case AliRtcAudioSourcePub:
                publishBuffer = getOrAllocateBuffer(publishBuffer);
                if (!isCaptureSource) publishBuffer.clear();
                return publishBuffer;
            case AliRtcAudioSourcePlayback:
                playbackBuffer = getOrAllocateBuffer(playbackBuffer);
                if (!isCaptureSource) playbackBuffer.clear();
                return playbackBuffer;
            case AliRtcAudioSourceMixedAll:
                mixedAllBuffer = getOrAllocateBuffer(mixedAllBuffer);
                if (!isCaptureSource) mixedAllBuffer.clear();
                return mixedAllBuffer;
            case AliRtcAudioSourceRemoteUser:
                remoteUserBuffer = getOrAllocateBuffer(remoteUserBuffer);
                if (!isCaptureSource) remoteUserBuffer.clear();
                return remoteUserBuffer;
            default:
                return null;
        }
    }

    /**
     * Dispatch captured audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchCapturedFrame(long dataPtr, int numOfSamples, int bytesPerSample,
                                     int numOfChannels, int samplesPerSec,
                                     int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            // With no observer, the buffer is left untouched and nothing is allocated or copied.
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for capture source
            capturedBuffer = getOrAllocateBuffer(capturedBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            capturedBuffer.limit(bufferLength);
            capturedBuffer.get(audioData);

            // Reset position to the start of the buffer
            capturedBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onCapturedAudioFrame(audioFrame);
            }

            // Put data back into buffer for native layer
            capturedBuffer.put(audioData);
            capturedBuffer.flip();  // Reset position for next write
        }
    }

    /**
     * Dispatch process captured audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchProcessCapturedFrame(long dataPtr, int numOfSamples, int bytesPerSample,
                                            int numOfChannels, int samplesPerSec,
                                            int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for process capture source
            processCapturedBuffer = getOrAllocateBuffer(processCapturedBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            processCapturedBuffer.limit(bufferLength);
            processCapturedBuffer.get(audioData);

            // Reset position to the start of the buffer
            processCapturedBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onProcessCapturedAudioFrame(audioFrame);
            }

            // Put data back into buffer for native layer
            processCapturedBuffer.put(audioData);
            processCapturedBuffer.flip();  // Reset position for next write
        }
    }

    /**
     * Dispatch publish audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchPublishFrame(long dataPtr, int numOfSamples, int bytesPerSample,
                                    int numOfChannels, int samplesPerSec,
                                    int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for publish source
            publishBuffer = getOrAllocateBuffer(publishBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            publishBuffer.limit(bufferLength);
            publishBuffer.get(audioData);

            // Reset position to the start of the buffer
            publishBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onPublishAudioFrame(audioFrame);
            }

            // Put data back into buffer for native layer
            publishBuffer.put(audioData);
            publishBuffer.flip();  // Reset position for next write
        }
    }

    /**
     * Dispatch playback audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchPlaybackFrame(long dataPtr, int numOfSamples, int bytesPerSample,
                                     int numOfChannels, int samplesPerSec,
                                     int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for playback source
            playbackBuffer = getOrAllocateBuffer(playbackBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            playbackBuffer.limit(bufferLength);
            playbackBuffer.get(audioData);

            // Reset position to the start of the buffer
            playbackBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onPlaybackAudioFrame(audioFrame);
            }

            // Put data back into buffer for native layer
            playbackBuffer.put(audioData);
            playbackBuffer.flip();  // Reset position for next write
        }
    }

    /**
     * Dispatch remote user audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchRemoteUserFrame(String userId, long dataPtr, int numOfSamples,
                                       int bytesPerSample, int numOfChannels, int samplesPerSec,
                                       int streamIndex, int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for remote user source
            remoteUserBuffer = getOrAllocateBuffer(remoteUserBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            remoteUserBuffer.limit(bufferLength);
            remoteUserBuffer.get(audioData);

            // Reset position to the start of the buffer
            remoteUserBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            // Only the remote-user frame carries streamIndex. In the other dispatch paths it keeps
            // whatever default the frame object has.
            audioFrame.streamIndex = streamIndex;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onRemoteUserAudioFrame(userId, audioFrame);
            }

            // Put data back into buffer for native layer
            remoteUserBuffer.put(audioData);
            remoteUserBuffer.flip();  // Reset position for next write
        }
    }

    /**
     * Dispatch mixed all audio frame to observer
     * THREAD SAFE: Uses lock for observer visibility guarantee
     */
    public void dispatchMixedAllFrame(long dataPtr, int numOfSamples, int bytesPerSample,
                                     int numOfChannels, int samplesPerSec,
                                     int bufferLength, boolean isSilence) {
        // THREAD SAFE: Lock ensures observer visibility across threads
        synchronized (lock) {
            if (audioFrameObserver == null || bufferLength <= 0) {
                return;
            }

            // Get or allocate buffer for mixed all source
            mixedAllBuffer = getOrAllocateBuffer(mixedAllBuffer);

            // Create data array with exact buffer length
            byte[] audioData = new byte[bufferLength];

            // Copy data from ByteBuffer to byte array
            mixedAllBuffer.limit(bufferLength);
            mixedAllBuffer.get(audioData);

            // Reset position to the start of the buffer
            mixedAllBuffer.flip();

            // Create frame object
            AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
            audioFrame.dataPtr = dataPtr;
            audioFrame.data = audioData;
            audioFrame.numSamples = numOfSamples;
            audioFrame.bytesPerSample = bytesPerSample;
            audioFrame.numChannels = numOfChannels;
            audioFrame.samplesPerSec = samplesPerSec;
            audioFrame.generatedMuteFrame = isSilence;

            // Dispatch to observer
            AliRtcEngine.AliRtcAudioFrameObserver currentObserver = audioFrameObserver;
            if (currentObserver != null) {
                currentObserver.onMixedAllAudioFrame(audioFrame);
            }

            // Put data back into buffer for native layer
            mixedAllBuffer.put(audioData);
            mixedAllBuffer.flip();  // Reset position for next write
        }
    }
}
