/*
 * Loads the native libraries once when the class initializes, ignoring load failures, and exposes
 * static entry points that install Java and native thread hooks through native methods.
 * enableJavaThreadHook installs at most once per process via sHasHook, while enableNativeHook has
 * no such guard. getStack returns the current call stack as text, built from a fresh Throwable,
 * minus frames from Thread classes.
 */
package com.alivc.rtc;

import com.aliyun.aio.keep.CalledByNative;
import com.aliyun.aio.keep.Visible;

@CalledByNative
@Visible
public class ThreadHookMonitor {

    // 是否已安装过
    private static boolean sHasHook = false;

    static {
        // Each library is loaded in its own try, so a failure loading one does not stop the other.
        try {
            System.loadLibrary("rtc_core");
        } catch (Throwable e) {
            // ignore
        }
        try {
            System.loadLibrary("all_in_one");
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 使用 Throwable 来获取调用者堆栈
     */
    public static String getStack() {
        return stackTraceToString((new Throwable()).getStackTrace());
    }


    /**
     * 获取调用栈，去除 Thread 线程类
     *
     */
    private static String stackTraceToString(StackTraceElement[] elements) {
        if (elements == null) {
            return "";
        }

        StringBuffer stackTrace = new StringBuffer();
        for (StackTraceElement element : elements) {
            // 去除 Thread 类
            if (element.getClassName().contains("java.lang.Thread")) {
                continue;
            }
            stackTrace.append(element).append('\n');
        }
        return stackTrace.toString();
    }

    /**
     * 安装 Java 线程 Hook
     */
    public static void enableJavaThreadHook() {
        if (sHasHook) {
            return;
        }
        // Set before the native call, so a failed install is not retried.
        sHasHook = true;

        try {
            enableJavaThreadHookNative();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 安装 Native 线程 Hook
     */
    public static void enableNativeHook(boolean disableExceptionLogs) {
        try {
            enableNativeThreadHookNative(disableExceptionLogs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static native void enableJavaThreadHookNative();

    private static native void enableNativeThreadHookNative(boolean disableExceptionLogs);
}
