/*
 * Wraps an existing native EGL context handle in an android.opengl.EGLContext object by reaching
 * its constructor that takes a long through reflection. The first try block only looks up the
 * declared constructors, makes them accessible and logs them, falling back to the superclass's
 * constructors when the class declares none and recording that in useSuper. The second try block
 * then builds the object, either through Reflector or through the long constructor fetched
 * directly. Every failure is logged and ends in a null return rather than an exception.
 */
package com.alivc.rtc.internal;

import android.opengl.EGLContext;
import android.os.Build;

import com.alivc.rtc.log.LogRouter;
import com.aliyun.aio.keep.CalledByNative;

import java.lang.reflect.Constructor;

/**
 * 提供给C 直接创建EGLContext，防止被混淆
 *
 * 直接创建EGLContext,即 android.opengl.EGLContext中非公开接口EGLContext(long var1)。
 * 仅在 Api level 30 以下使用。
 */
@CalledByNative
public class AliRtcEGLContext {

    static final String TAG = "AliRtcEGLContext";

    private static final int ACCESSIBLE_SDK_VERSION = 30;

    /**
     * Returns null at once on API level 30 and above, and also whenever lookup or construction
     * fails, so callers must handle null.
     */
    public static EGLContext createEGLContext(long sharedContext) {
        EGLContext eGLContext = null;
        if (Build.VERSION.SDK_INT < ACCESSIBLE_SDK_VERSION) {
            boolean useSuper = false;
            Class<?> context_cassz = null;
            try {

                context_cassz = Class.forName("android.opengl.EGLContext");
                LogRouter.logInfo(TAG, "context_cassz :" + context_cassz.toString() + " c:" + context_cassz.hashCode());
                Constructor<?>[] eglcontext_ctors = context_cassz.getDeclaredConstructors();
                LogRouter.logInfo(TAG, "create func count:" + eglcontext_ctors.length);
                // useSuper is set only when the concrete class declares no constructors; it
                // decides which creation path the second block takes.
                if (eglcontext_ctors.length == 0) {

                    useSuper = true;
                    // 具体类没有声明构造函数时，改用父类的构造函数
                    Class<?> supert = context_cassz.getSuperclass();
                    eglcontext_ctors = supert.getDeclaredConstructors();
                    LogRouter.logInfo(TAG, "supert create func count:" + eglcontext_ctors.length + " feilds:" + supert.getDeclaredFields().length);
                }

                // Every constructor found is opened with setAccessible before any is used, so a
                // hidden constructor can be called in the next step.
                for (Constructor<?> constructor : eglcontext_ctors) {
                    constructor.setAccessible(true);
                    LogRouter.logInfo(TAG, "create func:" + constructor.toString());
                }
            } catch (Exception e) {
                LogRouter.logInfo(TAG, "get all create  func ex:" + e.getMessage());
            }

            Object o = null;
            try {
                // Normal path: sharedContext is boxed as a Long in a one-element argument array
                // and handed to Reflector for EGLContext.
                if (!useSuper) {

                    o = Reflector.forClass(EGLContext.class).create(new Object[]{sharedContext}).get();
                } else {

                    // Fallback path: the long constructor is requested from the concrete class
                    // again, not from the superclass whose constructors were listed above.
                    Constructor<?> constructor = context_cassz.getDeclaredConstructor(new Class[]{long.class});
                    constructor.setAccessible(true);
                    o = constructor.newInstance(sharedContext);
                }
                // If the created object is null, the result stays null; a cast failure is caught
                // below like any other error.
                eGLContext = (EGLContext) o;
            } catch (Exception e) {
                LogRouter.logInfo(TAG, "EGLContext create use LONG ex:" + e.getMessage());
                // eGLContext is still null here, because its only assignment is the cast that
                // failed or was never reached.
                return eGLContext;
            }
        }
        return eGLContext;
    }
}
