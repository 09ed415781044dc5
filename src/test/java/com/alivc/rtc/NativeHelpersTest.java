/*
 * Runs helper classes around the engine under Robolectric: SimpleTextureToYUV with its native
 * calls replaced by the GpuConverter shadow, the EGL context factory, ThreadHookMonitor's stack
 * capture, and VideoDumpManager writing frames into a temporary folder. The shadow lets the
 * converter run without a GPU. Creation succeeds only for a non-zero context handle, and every
 * read fills the buffer with the texture id, so any byte of a frame shows which texture it came
 * from. The dump test calls waitFor to repeat both dump calls until each returns non-null, then
 * stops the manager before it reads the files.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Helpers the native engine runs, run the way it runs them, and the frame dump an app uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeHelpersTest.GpuConverter.class)
public class NativeHelpersTest {
    /**
     * The engine's GPU converter: a converter exists for a non-zero context, and reading a texture
     * fills the frame with the texture id.
     */
    @Implements(value = SimpleTextureToYUV.class, isInAndroidSdk = false)
    public static class GpuConverter {
        @Implementation
        protected long nativeCreateConverter(long contextHandle, int width, int height) {
            // A zero context yields handle 0, which makes initialize return false in the test
            // below. Any other context yields context + 1, so 0x77 gives 0x78.
            return contextHandle == 0 ? 0 : contextHandle + 1;
        }

        @Implementation
        protected boolean nativeReadTextureToYUV(long converterHandle, int textureId, byte[] yuv) {
            // Every byte becomes the low byte of the texture id, so texture 5 turns all 12 bytes
            // of a 4x2 frame into 5.
            Arrays.fill(yuv, (byte) textureId);
            return true;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 300 times with 10 ms sleeps, about 3 seconds, before giving up.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that turned true during the last sleep
        // still passes, and one that stayed false fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void textureToYuvOnItsWorkerSyncAndAsync() {
        SimpleTextureToYUV converter = new SimpleTextureToYUV(false);
        // Context 0 fails because the shadow returns handle 0 for it.
        assertFalse(converter.initialize(0, 4, 2));
        assertTrue(converter.initialize(0x77, 4, 2));
        byte[] yuv = converter.readTextureToYUV(5);
        // A 4x2 frame at 1.5 bytes per pixel is 4 * 2 * 3 / 2 = 12 bytes.
        assertEquals(12, yuv.length);
        assertEquals(5, yuv[11]);
        // Texture id 0 gives null rather than a frame.
        assertNull(converter.readTextureToYUV(0));

        AtomicReference<byte[]> async = new AtomicReference<>();
        converter.readTextureToYUVAsync(6, (data, success) -> async.set(data));
        // Robolectric's main looper runs only when it is idled, so the loop idles it between
        // sleeps to let a callback posted there run.
        for (int i = 0; i < 300 && async.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(6, async.get()[0]);
        converter.release();
        // After release, reads return null.
        assertNull(converter.readTextureToYUV(5));
    }

    @Test
    public void textureToYuvOnTheCallersThreadOnly() throws InterruptedException {
        // With true, a read from another thread returns null, as the second read below shows.
        SimpleTextureToYUV converter = new SimpleTextureToYUV(true);
        assertTrue(converter.initialize(0x77, 2, 2));
        assertEquals(9, converter.readTextureToYUV(9)[0]);
        // Seeded with a non-null array, so the null assertion proves the other thread's read
        // returned null rather than never running.
        AtomicReference<byte[]> fromOtherThread = new AtomicReference<>(new byte[1]);
        Thread other = new Thread(() -> fromOtherThread.set(converter.readTextureToYUV(9)));
        other.start();
        // join makes the other thread's write visible before the assertion reads it.
        other.join();
        assertNull(fromOtherThread.get());
        converter.release();
    }

    @Test
    public void eglContextFromAHandleOnlyBelowAndroid11() {
        assertNull(com.alivc.rtc.internal.AliRtcEGLContext.createEGLContext(0x1234L));
    }

    @Test
    public void threadHookStackLeavesOutThreadFrames() {
        // The stack must include this test method's own frame, while java.lang.Thread frames are
        // left out.
        String stack = ThreadHookMonitor.getStack();
        assertTrue(stack.contains("threadHookStackLeavesOutThreadFrames"));
        assertFalse(stack.contains("java.lang.Thread."));
        // Both enable calls are only checked for not throwing.
        ThreadHookMonitor.enableJavaThreadHook();
        ThreadHookMonitor.enableNativeHook(true);
    }

    @Test
    public void dumpWritesEncodedAndYuvFramesUnderTheDirectory() throws Exception {
        File dir = tmp.newFolder("dump");
        VideoDumpManager dump = new VideoDumpManager(5000, 10, dir.getPath());
        AliRtcEngine.AliRtcVideoEncodedData encoded = new AliRtcEngine.AliRtcVideoEncodedData();
        encoded.format = 14;
        encoded.data = new byte[]{0, 0, 1, 0x40};
        encoded.pictureId = 3;
        encoded.frameType = 1;
        encoded.width = 4;
        encoded.height = 2;
        dump.dumpFrame(encoded);
        AliRtcEngine.AliRtcVideoSample yuv = new AliRtcEngine.AliRtcVideoSample();
        yuv.data = new byte[12];
        yuv.width = 4;
        yuv.height = 2;
        dump.dumpYuvFrame(yuv);
        waitFor(() -> dump.dumpYuvFrame(yuv) != null && dump.dumpFrame(encoded) != null);
        // Stops the manager before its files are read; isActive is false afterwards.
        dump.forceStop();

        File[] streams = dir.listFiles((d, name) -> name.endsWith(".h265"));
        assertEquals(1, streams.length);
        byte[] stream = Files.readAllBytes(streams[0].toPath());
        // The encoded bytes start the stream file unchanged.
        assertArrayEquals(encoded.data, Arrays.copyOf(stream, 4));
        String map = new String(Files.readAllBytes(new File(streams[0].getPath().replace(".h265", ".txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(map.contains("3,I,4x2,"));
        File[] sessions = dir.listFiles((d, name) -> name.startsWith("pre_encode_yuv_"));
        assertEquals(1, sessions.length);
        // YUV frames go into their own pre_encode_yuv_ session folder, one file per frame, named
        // by format, size and frame number 1.
        assertTrue(new File(sessions[0], "yuv420p_4x2_1.yuv").exists());
        String info = new String(Files.readAllBytes(new File(sessions[0], "frame_info.txt").toPath()), StandardCharsets.UTF_8);
        // The info line reads frame 1, stage pre_encode, format yuv420p, size 4x2 and 12 bytes.
        assertTrue(info, info.contains("\n1,pre_encode,yuv420p,4x2,12,"));
        assertFalse(dump.isActive());
    }
}
