/*
 * Checks that surface lifecycle callbacks from a SurfaceView and a TextureView reach the engine's
 * native notify methods, carrying the handle given to setNative. Two Robolectric shadows replace
 * those native methods on AliRtcSurfaceHolder and AliRtcTextureListener. Each appends one string
 * per call to the shared events list, so each test clears the list and then compares its whole
 * contents. Each test sets the handle by reflection, attaches a view and drives the view's
 * callbacks directly. It then detaches the view and checks that the callback or listener is gone.
 */
package com.alivc.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface events of the views the engine renders into reach the engine under the handle it set.
 * The engine creates the holders and sets its handle, as it does through JNI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SurfaceEventsTest.EngineSurfaceSide.class, SurfaceEventsTest.EngineTextureSide.class})
public class SurfaceEventsTest {
    // Static so that the shadow instances Robolectric creates can reach it, and shared by both
    // tests, which is why each test clears it before it starts.
    static final List<String> events = new ArrayList<>();

    @Implements(value = AliRtcSurfaceHolder.class, isInAndroidSdk = false)
    public static class EngineSurfaceSide {
        @Implementation
        protected void nativeNotifySurfaceCreated(long engine, Surface surface) {
            events.add("created:" + engine);
        }

        @Implementation
        protected void nativeNotifySurfaceChanged(long engine, Surface surface, int width, int height) {
            // Handle and size go into one string, for example "changed:42,640x360", so a single
            // comparison checks all three values.
            events.add("changed:" + engine + "," + width + "x" + height);
        }

        @Implementation
        protected void nativeNotifySurfaceDestroyed(long engine, Surface surface) {
            events.add("destroyed:" + engine);
        }
    }

    @Implements(value = AliRtcTextureListener.class, isInAndroidSdk = false)
    public static class EngineTextureSide {
        @Implementation
        protected void nativeNotifySurfaceCreated(long engine, Surface surface) {
            events.add("created:" + engine);
        }

        @Implementation
        protected void nativeNotifySurfaceChanged(long engine, Surface surface, int width, int height) {
            events.add("changed:" + engine + "," + width + "x" + height);
        }

        @Implementation
        protected void nativeNotifySurfaceDestroyed(long engine, Surface surface) {
            events.add("destroyed:" + engine);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void surfaceViewEventsReachTheEngine() {
        events.clear();
        AliRtcSurfaceHolder holder = new AliRtcSurfaceHolder();
        // setNative is called by reflection, as JNI would call it; 42 is the handle that every
        // recorded event must carry.
        ReflectionHelpers.callInstanceMethod(holder, "setNative", ClassParameter.from(long.class, 42L));
        SurfaceView view = new SurfaceView(context);
        holder.setView(view);
        SurfaceHolder surfaceHolder = view.getHolder();
        // The fake SurfaceHolder keeps the callbacks that setView registered, and each is driven
        // through created, changed and destroyed. With one callback registered, the list ends with
        // three events.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceHolder);
            callback.surfaceChanged(surfaceHolder, 0, 640, 360);
            callback.surfaceDestroyed(surfaceHolder);
        }
        assertEquals("[created:42, changed:42,640x360, destroyed:42]", events.toString());
        // getWidth returns the 640 passed to surfaceChanged, so the holder keeps the size as well
        // as forwarding it.
        assertEquals(640, holder.getWidth());
        holder.removeView();
        // removeView unregisters the holder's callback, leaving the fake holder with none.
        assertEquals(0, shadowOf(view).getFakeSurfaceHolder().getCallbacks().size());
    }

    @Test
    public void textureViewEventsReachTheEngine() {
        events.clear();
        AliRtcTextureListener listener = new AliRtcTextureListener();
        ReflectionHelpers.callInstanceMethod(listener, "setNative", ClassParameter.from(long.class, 7L));
        TextureView view = new TextureView(context);
        listener.setView(view);
        SurfaceTexture texture = new SurfaceTexture(1);
        // setView installs the listener on the view, so the test can fetch it back and call it as
        // the view would.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 640, 480);
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // Availability yields both a created event and a changed event with the first size,
        // 320x240, so three calls give five events.
        assertEquals("[created:7, changed:7,320x240, changed:7,640x480, destroyed:7]", events.toString());
        listener.removeView();
        // removeView clears the view's listener, so null is expected.
        assertEquals(null, view.getSurfaceTextureListener());
    }
}
