/*
 * Holds at most one app-supplied video observer for a native engine handle and hands it video
 * frames that native code delivers at several pipeline points: after capture, before encode, after
 * encode, before decode and before render. setVideoObserver and clearVideoObserver register or
 * unregister the native callback, and the deliver and get methods read the observer under one
 * shared lock. Each deliver method copies the native ByteBuffer into a fresh byte array and wraps
 * it with the frame fields in a sample object. If the observer returns true, the possibly edited
 * array or the new texture id is written back, so native code sees the change.
 */
package com.alivc.rtc;

import com.alivc.rtc.log.LogRouter;

import java.nio.IntBuffer;
import java.util.Arrays;

class AliRtcVideoObserverManager {
    /**
     * Native engine handle passed to the register and unregister calls; set only by the
     * constructor.
     */
    long nativeHandle = 0;
    public AliRtcVideoObserverManager(long handle){
        nativeHandle = handle;
    }
    private AliRtcEngine.AliRtcVideoObserver videoObserver = null;
    /**
     * Guards videoObserver so a frame being delivered never sees the observer swapped or cleared
     * halfway through.
     */
    private final Object lock  = new Object();
    public boolean hasObserver(){
        synchronized (lock) {
            return videoObserver != null;
        }
    }
    /**
     * A null observer unregisters the native callback only if one was set, then clears the field;
     * a null engine makes the call do nothing. A non-null observer replaces any earlier one, and
     * the native callback is registered again.
     */
    void setVideoObserver(AliRtcEngine.AliRtcVideoObserver videoObserver, AliRtcEngineImpl aliRtcEngine) {
        if (aliRtcEngine == null) {
            return;
        }
        if (videoObserver == null) {
            if (this.videoObserver != null) {
                aliRtcEngine.nativeUnRegisterVideoCallback(nativeHandle);
                synchronized (lock) {
                    this.videoObserver = null;
                }
            }
        } else {
            // The frame-position value is a bit mask, so one observer can ask for several points
            // at once; these checks only log which buffer groups the mask covers.
            if ((videoObserver.onGetObservedFramePosition()
                    & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0
                    || (videoObserver.onGetObservedFramePosition()
                    & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0
            ) {
                LogRouter.logInfo("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetVideoCaptureByteBuffer success");
            }
            if ((videoObserver.onGetObservedFramePosition()
                    & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0
            ) {
                LogRouter.logInfo("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetPreEncodeByteBuffer success");
            }

            // The field is set before the native callback is registered, so a frame arriving right
            // after registration already finds the observer.
            synchronized (lock) {
                this.videoObserver = videoObserver;
            }
            aliRtcEngine.nativeRegisterVideoCallback(nativeHandle);
        }
    }
    /**
     * Logs the buffer groups matching the observer's position mask, unregisters the native
     * callback, then clears the field. Does nothing when no observer is set or the engine is null.
     */
    void clearVideoObserver(AliRtcEngineImpl aliRtcEngine){
        if (videoObserver == null || aliRtcEngine == null){
            return;
        }
        if ((videoObserver.onGetObservedFramePosition()
                & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0 ||
                (videoObserver.onGetObservedFramePosition()
                        & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0
        ) {
            LogRouter.logInfo("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferCapture clear");
        }
        if ((videoObserver.onGetObservedFramePosition()
                & AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0
        ) {
            LogRouter.logInfo("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferPreEncode clear");
        }
        LogRouter.logInfo("AliRtcVideoObserverManager", "[API]UnRegisterVideoSampleObserver");
        aliRtcEngine.nativeUnRegisterVideoCallback(nativeHandle);
        synchronized (lock) {
            this.videoObserver = null;
        }
    }
    boolean isDataMirrorApplied(){
        synchronized (lock) {
            return videoObserver != null && videoObserver.onGetObserverDataMirrorApplied();
        }
    }

    public boolean isSmoothRenderingEnabled(){
        synchronized (lock) {
            return videoObserver != null && videoObserver.onGetSmoothRenderingEnabled();
        }
    }
    /**
     * Hands a decoded remote frame to the observer before it is rendered and returns true only if
     * the byte data or the texture id was written back. When byteBufferDataLength is 0 or less,
     * the sample carries null data and only the texture and plane pointers can be changed.
     * sourceType must be a valid ordinal of AliRtcVideoSourceType, or indexing values() throws.
     */
    boolean deliverRemoteVideoSample(java.nio.ByteBuffer byteBufferPreRender,
                                     java.nio.ByteBuffer texturePreRender,
                                     String channelId,
                                     int sourceType,
                                     int byteBufferDataLength,
                                     int format,
                                     int pictureId,
                                     int width,
                                     int height,
                                     long dataFrameY,
                                     long dataFrameU,
                                     long dataFrameV,
                                     int strideY,
                                     int strideU,
                                     int strideV,
                                     int rotation,
                                     long extraData,
                                     long textureId,
                                     float[] matrix,
                                     long glContext) {
        synchronized (lock) {
            boolean interIsModified = false;
            if (videoObserver != null) {
                byte[] byteArray = null;
                if (byteBufferDataLength > 0) {
                    byteArray = new byte[byteBufferDataLength];
                    // Sets the limit to the data length and reads that many bytes from the current
                    // position. flip then sets the limit to the bytes read and the position back
                    // to 0, ready for a write-back.
                    byteBufferPreRender.limit(byteBufferDataLength);
                    byteBufferPreRender.get(byteArray);
                    byteBufferPreRender.flip();
                }
                AliRtcEngine.AliRtcVideoSample videoSample = new AliRtcEngine.AliRtcVideoSample();
                videoSample.data = byteArray;
                videoSample.dataFrameY = dataFrameY;
                videoSample.dataFrameU = dataFrameU;
                videoSample.dataFrameV = dataFrameV;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = strideY;
                videoSample.strideU = strideU;
                videoSample.strideV = strideV;
                videoSample.rotate = rotation;
                videoSample.extraData = extraData;
                videoSample.textureid = textureId;
                videoSample.glContex = glContext;
                videoSample.pictureId = pictureId;
                if(matrix != null){
                    // copyOf always yields 16 entries: a 9-element matrix is padded with 7 zeros,
                    // and a longer one is cut to its first 16.
                    videoSample.matrix = Arrays.copyOf(matrix,16);
                }
                // String.valueOf turns a null channel id into the text "null", so the observer
                // never gets a null id.
                if (videoObserver.onRemoteVideoSample(String.valueOf(channelId),
                        AliRtcEngine.AliRtcVideoSourceType.values()[sourceType],
                        videoSample
                )) {
                    if (byteArray != null) {
                        //java client modify data
                        byteBufferPreRender.put(byteArray);
                        byteBufferPreRender.flip();
                        interIsModified = true;
                    }

                    // A texture id the observer changed is passed back as a native-order int in
                    // the first slot of the texture buffer; the long id is narrowed to int.
                    if (videoSample.textureid != textureId) {
                        texturePreRender.order(java.nio.ByteOrder.nativeOrder());
                        IntBuffer intBuffer = texturePreRender.asIntBuffer();
                        intBuffer.put(0, (int) videoSample.textureid);
                        texturePreRender.flip();
                        interIsModified = true;
                    }
                }
            } else {
                LogRouter.logInfo("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:VideoSampleObserver is not register or it may be destroyed ");
            }
            return interIsModified;
        }
    }

    /**
     * Hands an encoded remote frame to the observer before decoding and returns the observer's
     * answer. Edits to the copied array are never written back into the buffer. Returns false when
     * no observer is set.
     */
    boolean deliverPreDecodeSample(String liveUrl,
                                   int sourceType,
                                   java.nio.ByteBuffer byteBufferPreDecode,
                                   int byteBufferDataLength,
                                   int format,
                                   int frameType,
                                   int pictureId,
                                   int width,
                                   int height) {
        synchronized (lock) {
            if (videoObserver != null) {
                byte[] byteArray = null;
                if (byteBufferDataLength > 0) {
                    byteArray = new byte[byteBufferDataLength];
                    byteBufferPreDecode.limit(byteBufferDataLength);
                    byteBufferPreDecode.get(byteArray);
                    byteBufferPreDecode.flip();
                }
                AliRtcEngine.AliRtcVideoEncodedData videoEncodedData = new AliRtcEngine.AliRtcVideoEncodedData();
                videoEncodedData.format = format;
                videoEncodedData.data = byteArray;
                videoEncodedData.width = width;
                videoEncodedData.height = height;
                videoEncodedData.frameType = frameType;
                videoEncodedData.pictureId = pictureId;
                if (videoObserver.onPreDecodeRemoteVideoSample(String.valueOf(liveUrl), AliRtcEngine.AliRtcVideoSourceType.values()[sourceType],
                        videoEncodedData)) {
                    return true;
                }
            } else {
                LogRouter.logInfo("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:VideoSampleObserver is not register or it may be destroyed ");
            }
            return false;
        }
    }

    /**
     * Hands a captured local frame to the observer and returns true if the bytes or the texture
     * was written back. A null capture buffer is treated like a missing observer: it is logged and
     * false is returned.
     */
    boolean deliverLocalVideoSample(java.nio.ByteBuffer byteBufferPostCapture,
                                    int[] intValues,
                                    int sourceType,
                                    int byteBufferDataLength,
                                    int format,
                                    int width,
                                    int height,
                                    long dataFrameY,
                                    long dataFrameU,
                                    long dataFrameV,
                                    int strideY,
                                    int strideU,
                                    int strideV,
                                    int rotation,
                                    long extraData,
                                    long textureId,
                                    float[] matrix,
                                    long glContext
    ) {
        synchronized (lock) {
            boolean isModified = false;
            if (videoObserver != null && byteBufferPostCapture != null) {
                byte[] byteArray = null;
                if (byteBufferDataLength > 0) {
                    byteArray = new byte[byteBufferDataLength];
                    byteBufferPostCapture.limit(byteBufferDataLength);
                    byteBufferPostCapture.get(byteArray);
                    byteBufferPostCapture.flip();
                }

                AliRtcEngine.AliRtcVideoSample videoSample = new AliRtcEngine.AliRtcVideoSample();
                videoSample.dataFrameY = dataFrameY;
                videoSample.dataFrameU = dataFrameU;
                videoSample.dataFrameV = dataFrameV;
                videoSample.data = byteArray;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = strideY;
                videoSample.strideU = strideU;
                videoSample.strideV = strideV;
                videoSample.rotate = rotation;
                videoSample.extraData = extraData;
                videoSample.textureid = textureId;
                // Unlike the remote path, the GL context is set here only when a matrix is given;
                // otherwise glContex keeps the sample's default.
                if(matrix != null){
                    videoSample.matrix = Arrays.copyOf(matrix,16);
                    videoSample.glContex = glContext;
                }
                if (videoObserver.onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], videoSample)) {
                    if (byteArray != null) {
                        //java client modify data
                        byteBufferPostCapture.position(0);
                        byteBufferPostCapture.put(byteArray);
                        byteBufferPostCapture.flip();
                        isModified = true;
                    }

                    // A changed texture goes back through intValues: index 0 gets the new id and
                    // index 1 the sample's format value, so the caller must pass an array of at
                    // least two ints.
                    if (videoSample.textureid != textureId) {
                        intValues[0] = ((int) videoSample.textureid);
                        intValues[1] = videoSample.format.getValue();
                        isModified = true;
                    }
                }
            } else {
                LogRouter.logInfo("AliRtcVideoObserverManager", "OnVideoCaptureData:VideoSampleObserver is not register or it may be destroyed ");
            }
            return isModified;
        }
    }
    /**
     * Hands a local frame to the observer before encoding. It always returns true, whether or not
     * an observer exists or edited the frame. The length is not checked here: 0 gives an empty
     * array, and a negative length throws when the array is created.
     */
    boolean deliverPreEncodeSample(java.nio.ByteBuffer byteBufferPreEncode,
                                   int sourceType,
                                   int byteBufferDataLength,
                                   int format,
                                   int width,
                                   int height,
                                   long dataFrameY,
                                   long dataFrameU,
                                   long dataFrameV,
                                   int strideY,
                                   int strideU,
                                   int strideV,
                                   int rotation,
                                   long extraData,
                                   long textureId,
                                   float[] matrix,
                                   long glContext
    ) {
        synchronized (lock) {
            if (videoObserver != null && byteBufferPreEncode != null) {
                byte[] byteArray = new byte[byteBufferDataLength];
                byteBufferPreEncode.limit(byteBufferDataLength);
                byteBufferPreEncode.get(byteArray);
                byteBufferPreEncode.flip();

                AliRtcEngine.AliRtcVideoSample videoSample = new AliRtcEngine.AliRtcVideoSample();
                videoSample.dataFrameY = dataFrameY;
                videoSample.dataFrameU = dataFrameU;
                videoSample.dataFrameV = dataFrameV;
                videoSample.data = byteArray;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = strideY;
                videoSample.strideU = strideU;
                videoSample.strideV = strideV;
                videoSample.rotate = rotation;
                videoSample.extraData = extraData;
                videoSample.textureid = textureId;
                if(matrix != null){
                    videoSample.matrix = Arrays.copyOf(matrix,16);
                    videoSample.glContex = glContext;
                }
                // On true the whole copied array is written back from position 0, which flip left
                // there, replacing the frame's bytes; no texture change is passed back on this
                // path.
                if (videoObserver.onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], videoSample)) {
                    //java client modify data
                    byteBufferPreEncode.put(byteArray);
                    byteBufferPreEncode.flip();
                }
            } else {
                LogRouter.logInfo("AliRtcVideoObserverManager", "OnPreEncodeVideoSample:VideoSampleObserver is not register or it may be destroyed ");
            }
            return true;
        }
    }
    /**
     * Hands an encoded local frame with its encode time and quality scores to the observer and
     * returns the observer's answer. It returns false, without logging, when there is no observer
     * or the buffer is null; nothing is written back.
     */
    boolean deliverPostEncodeSample(int sourceType,
                                    java.nio.ByteBuffer buffer,
                                    int byteBufferDataLength,
                                    int format,
                                    int type,
                                    int width,
                                    int height,
                                    int rotation,
                                    long timeStamp,
                                    int encodeCostMs,
                                    int frameType,
                                    float scoreTotal,
                                    float scoreQP,
                                    float scoreLight,
                                    float scoreMotion) {
        synchronized (lock) {
            if (videoObserver != null && buffer != null) {

                byte[] byteArray = new byte[byteBufferDataLength];
                buffer.limit(byteBufferDataLength);
                buffer.get(byteArray);
                buffer.flip();

                AliRtcEngine.AliRtcVideoEncodedData encodedData = new AliRtcEngine.AliRtcVideoEncodedData();
                encodedData.format = format;
                encodedData.type = type;
                encodedData.data = byteArray;
                encodedData.width = width;
                encodedData.height = height;
                encodedData.rotate = rotation;
                encodedData.timeStamp = timeStamp;
                encodedData.encodeCostMs = encodeCostMs;
                encodedData.frameType = frameType;
                encodedData.scoreTotal = scoreTotal;
                encodedData.scoreQP = scoreQP;
                encodedData.scoreLight = scoreLight;
                encodedData.scoreMotion = scoreMotion;

                return videoObserver.onPostEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType.values()[sourceType], encodedData);
            }

            return false;
        }
    }
    boolean isUserFetchObserverData(){
        synchronized (lock) {
            return videoObserver != null && videoObserver.onGetIfUserFetchObserverData();
        }
    }

    /**
     * Returns the observer's position bit mask, or -1 when no observer is set.
     */
    int getObservedFramePosition(){
        synchronized (lock) {
            if (videoObserver != null) {
                return videoObserver.onGetObservedFramePosition();
            } else {
                return -1;
            }
        }
    }
    /**
     * Returns 0 when no observer is set.
     */
    int getVideoAlignment(){
        synchronized (lock) {
            if (videoObserver != null) {
                return videoObserver.onGetVideoAlignment();
            } else {
                return 0;
            }
        }
    }
    /**
     * Returns the preferred format's value, or -1 when no observer is set.
     */
    int getVideoFormatPreference(){
        synchronized (lock) {
            if (videoObserver != null) {
                return videoObserver.onGetVideoFormatPreference().getValue();
            } else {
                return -1;
            }
        }
    }
}
