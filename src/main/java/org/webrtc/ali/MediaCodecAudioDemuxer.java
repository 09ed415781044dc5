/*
 * Opens an audio source with MediaExtractor and feeds its compressed packets to native code one at
 * a time. initDemuxer resolves the name as an APK asset, HTTP URL, content URI or plain path, and
 * selects the first audio track. It publishes that track's MediaFormat in the static
 * mediaFormatMap under the caller's key, where a decoder can look it up, then reports mime type,
 * rate, channels and duration to native along with the direct read buffer. Each readNextPacket
 * copies one sample into that buffer and notifies native, flagging end of stream when no sample is
 * left.
 */
package org.webrtc.ali;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class MediaCodecAudioDemuxer {

    private static String TAG = "MediaCodecAudioDemuxer";

    /**
     * Connect and read timeout of the HTTP probe, 6000 ms each.
     */
    private static int HTTP_REQUEST_TIMEOUT = 1000 * 6;
    private static int DEMUXER_READ_BUFFER_SIZE = 98304;

    /**
     * Shared by all instances and read through getMediaFormat; storing under an existing key
     * replaces the earlier format.
     */
    public static HashMap<Integer, MediaFormat> mediaFormatMap = new HashMap<Integer, MediaFormat>();
    private Context context_ = null;

    private boolean inputStreamEnd_ = false;
    /**
     * Direct buffer whose address native caches in initDemuxer; every readNextPacket overwrites it
     * from offset 0, so it holds one sample at a time.
     */
    private ByteBuffer demuxerReadBuffer_ = ByteBuffer.allocateDirect(DEMUXER_READ_BUFFER_SIZE);

    private MediaExtractor extractor_ = null;
    private MediaFormat trackFormat_ = null;
    private String curMimeType;
    private int sampleRate_ = 48000;
    private int channels_ = 2;
    private long fileLength_ = 0;
    @CalledByNative
    private long nativeAudioDemuxer_ = 0;

    private boolean isMeizu_ = false;
    private boolean isVivo_ = false;
    private boolean isMeizuMX4_ = false;

    private int mediaKey = 0;

    @CalledByNative
    public MediaCodecAudioDemuxer() {
        this.context_ = ContextUtils.getApplicationContext();
        // Device flags are computed once from Build; the MX4 check is an exact, case-sensitive
        // model match.
        this.isMeizu_ = Build.BRAND.toLowerCase().contains("meizu")
                || Build.MANUFACTURER.toLowerCase().contains("meizu");
        this.isVivo_ = Build.BRAND.toLowerCase().contains("vivo")
                || Build.MANUFACTURER.toLowerCase().contains("vivo");
        this.isMeizuMX4_ = this.isMeizu_ && Build.MODEL.equals("MX4");
    }

    public static void addMediaFormat(int mediaKey, MediaFormat mediaFormat) {
        AlivcLog.d(TAG, "add media format key" + mediaKey);
        mediaFormatMap.put(mediaKey, mediaFormat);
    }

    public static void delMediaFormat(int mediaKey) {
        AlivcLog.d(TAG, "remove media format key" + mediaKey);
        mediaFormatMap.remove(mediaKey);
    }

    public static MediaFormat getMediaFormat(int mediaKey) {
        return mediaFormatMap.get(mediaKey);
    }

    /**
     * Returns false when any decoder whose name contains "nvidia" is installed, or when the codec
     * list can't be read, and true otherwise; AAC itself is never looked up. API 21 and later read
     * the full codec list, while older releases walk it by index.
     */
    @CalledByNative
    public static boolean isAACSupported() {
        // NV Decoder does not support AAC
        boolean isSupport = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] infos = list.getCodecInfos();
                for (MediaCodecInfo info : infos) {
                    if (!info.isEncoder() && info.getName().toLowerCase().contains("nvidia")) {
                        isSupport = false;
                        break;
                    }
                }
            } else {
                int codecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < codecs; i++) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (!info.isEncoder() && info.getName().toLowerCase().contains("nvidia")) {
                        isSupport = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to get aac decoder");
            e.printStackTrace();
            return false;
        }
        return isSupport;
    }

    @CalledByNative
    private native void nativeDemuxerInit(String curMimeType, int sampleRate,
                                          int channels, long fileLength, long nativeAudioDemuxer);
    @CalledByNative
    private native void nativeCacheDirectBufferAddress(ByteBuffer buffer,long nativeAudioCodec);
    @CalledByNative
    private native void nativeDataBufferIsReady(int len, long presentationTime, int bufferInfoFlag, int isEOS,long nativeAudioCodec);

    /**
     * Returns 0 on success. Failure codes are: -1 when a source needing the context has none, -2
     * when an asset or content file can't be opened, -3 for an HTTP status other than 200, 301 or
     * 302, -4 on connect timeout, -5 on other network errors, -6 with no audio track, -7 on any
     * other exception, -8 for MP3 on a Meizu MX4, and -9 when the resolver returns no descriptor.
     * startPos is in microseconds.
     */
    @CalledByNative
    public int initDemuxer(String fileName, long startPos, int mediaKey) {
        try {
            demuxerReadBuffer_.clear();
            AlivcLog.d(TAG, "open Audio File name:" + fileName);
            // The source branches below are tested in the order assets, android_asset, http,
            // content, so the first match decides how the source opens; "http" also matches https.
            boolean isHttpUrl = fileName.toLowerCase().startsWith("http");
            boolean isMP3 = fileName.endsWith(".mp3") || fileName.endsWith(".MP3")? true : false;
            boolean isAssetFile = fileName.startsWith("/assets/");
            boolean isAssetFileNew = fileName.startsWith("file:///android_asset/");
            boolean isContentFile = fileName.startsWith("content://");

            extractor_ = new MediaExtractor();
            if (isMeizuMX4_ && isMP3) {
                AlivcLog.e(TAG, " Meizu mx4 does not support mp3 hw decoder:" + fileName);
                return -8;
            }

            if (isAssetFile) {
                if (context_ == null) return -1;

                try {
                    // substring(8) strips "/assets/"; the descriptor may be closed as soon as
                    // setDataSource returns.
                    AssetFileDescriptor afd = context_.getAssets().openFd(fileName.substring(8));
                    extractor_.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } catch (IOException e) {
                    AlivcLog.e(TAG, "Failed to open assert File:" + fileName);
                    return -2;
                }
            } else if (isAssetFileNew) {
                if (context_ == null) return -1;

                try {
                    AssetFileDescriptor afd = context_.getAssets().openFd(fileName.substring(22));
                    extractor_.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } catch (IOException e) {
                    AlivcLog.e(TAG, "Failed to open assert2 File:" + fileName);
                    return -2;
                }
            } else if (isHttpUrl) {
                try {
                    // This connection only checks reachability and status, and the extractor then
                    // opens the URL with its own request. setFollowRedirects is static and applies
                    // to every HttpURLConnection in the process.
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection conn = (HttpURLConnection) new URL(fileName).openConnection();
                    conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
                    conn.setReadTimeout(HTTP_REQUEST_TIMEOUT);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                        //Something went wrong
                        AlivcLog.e(TAG, "Failed to Connect URL: " + fileName + ", responseCode: " + responseCode);
                        return -3;
                    } else {
                        // request OK
                        extractor_.setDataSource(fileName);
                    }
                } catch (SocketTimeoutException e) {
                    AlivcLog.e(TAG, "Failed to Connect URL:" + fileName + " timeout!");
                    return -4;
                } catch (IOException e) {
                    AlivcLog.e(TAG, "Failed to Connect URL:" + fileName + " exception!");
                    e.printStackTrace();
                    return -5;
                }
            } else if(isContentFile){
                if (context_ == null) return -1;

                Uri uri = Uri.parse(fileName);
                try {
                    ParcelFileDescriptor pfd = context_.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd == null) {
                        return -9;
                    }
                    extractor_.setDataSource(pfd.getFileDescriptor());
                    pfd.close();
                } catch (IOException e) {
                    AlivcLog.e(TAG, "Failed to open storage File:" + fileName );
                    return -2;
                }
            } else {
                extractor_.setDataSource(fileName);
            }

            int trackCount = extractor_.getTrackCount();
            // Start with no track selected
            for (int i = 0; i < trackCount; i++) {
                extractor_.unselectTrack(i);
            }

            // select the first audio track
            for (int i = 0; i < trackCount; i++) {
                trackFormat_ = extractor_.getTrackFormat(i);
                String mimeType = trackFormat_.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is taken; the break leaves trackFormat_ holding that
                // track's format.
                if (mimeType.contains("audio/")) {
                    extractor_.selectTrack(i);
                    curMimeType = mimeType;
                    // The key is remembered so that releaseDemuxer can drop the map entry.
                    this.mediaKey = mediaKey;
                    addMediaFormat(mediaKey, trackFormat_);
                    break;
                }
            }

            if (curMimeType == null) {
                return -6;
            }

            // SEEK_TO_CLOSEST_SYNC lands on whichever sync sample is nearest, before or after
            // startPos.
            if (startPos > 0) {
                extractor_.seekTo(startPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            sampleRate_ = trackFormat_.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels_ = trackFormat_.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            fileLength_ = trackFormat_.getLong(MediaFormat.KEY_DURATION);

            nativeDemuxerInit(curMimeType, sampleRate_, channels_, fileLength_, nativeAudioDemuxer_);
            nativeCacheDirectBufferAddress(demuxerReadBuffer_, nativeAudioDemuxer_);
            AlivcLog.d(TAG, "open Audio File name:" + fileName + " succ!");
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to open file:" + fileName);
            e.printStackTrace();
            return -7;
        }
        return 0;
    }

    /**
     * Seeks to the first sync sample at or after time 0 and clears the end flag; a seek failure is
     * logged and ignored.
     */
    @CalledByNative
    public void rewindDemuxer() {
        try {
            extractor_.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to rewind file!");
        }
        inputStreamEnd_ = false;
    }

    /**
     * Removes this demuxer's format from the shared map and frees the extractor; an entry stored
     * under key 0 is never removed here.
     */
    @CalledByNative
    public void releaseDemuxer() {
        try {
            if (mediaKey != 0) {
                delMediaFormat(mediaKey);
            }

            if (extractor_ != null) {
                extractor_.release();
                extractor_ = null;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "Failed to releaseDecoder file!");
            e.printStackTrace();
        }
        AlivcLog.d(TAG, "releaseDecoder!");
        inputStreamEnd_ = false;
    }

    /**
     * Timestamp in microseconds of the sample the next readNextPacket will deliver, or -1 when
     * none is left.
     */
    @CalledByNative
    public long getFilePosition() {
        return extractor_.getSampleTime();
    }

    /**
     * The next readNextPacket starts at the sync sample nearest timeUs.
     */
    @CalledByNative
    public void setFilePosition(long timeUs) {
        extractor_.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    /**
     * Reports the sample's size, timestamp and flags with isEOS 0, then advances. The timestamp is
     * read before advance, which would move it to the following sample. When readSampleData gives
     * no data, native gets zeros with isEOS 1 and the call returns -1.
     */
    @CalledByNative
    public int readNextPacket() {
        demuxerReadBuffer_.position(0);
        int sampleSize = extractor_.readSampleData(demuxerReadBuffer_, 0);

        if (sampleSize <= 0) {
            inputStreamEnd_ = true;
            nativeDataBufferIsReady(0, 0, 0, 1,nativeAudioDemuxer_);
            return -1;
        }else {
            nativeDataBufferIsReady(sampleSize,  extractor_.getSampleTime(),  extractor_.getSampleFlags(), 0,nativeAudioDemuxer_);
            extractor_.advance();
        }
        return 0;
    }

}
