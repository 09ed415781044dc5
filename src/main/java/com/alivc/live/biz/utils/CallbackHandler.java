package com.alivc.live.biz.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one kind and hands each event to them. Once registered with
 * {@link ThreadMode#MAIN}, events are posted to the main thread; with {@link ThreadMode#SUB}, before
 * registering and after {@link #unregister()}, they are delivered on the calling thread.
 */
public class CallbackHandler<T> {

    public enum ThreadMode {
        MAIN,
        SUB
    }

    /** An event for one listener. */
    public interface Callback<T> {
        void invoke(T listener);
    }

    /** A call made on each listener in place, on the calling thread. */
    public interface Invoker<T> {
        void invoke(T listener);
    }

    /** A call whose answer is wanted from the listener. */
    public interface Processor<T, R> {
        R process(T listener);
    }

    /** An event whose answer is wanted from the listeners. */
    public interface ListenerResultCallback<T, R> {
        R invoke(T listener);
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    private volatile Handler handler;

    /** Replaces the listeners with this one; null leaves none. */
    public void setCallback(T listener) {
        listeners.clear();
        add(listener);
    }

    public void add(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void clear() {
        listeners.clear();
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    public void register(ThreadMode mode) {
        handler = mode == ThreadMode.MAIN ? MAIN_HANDLER : null;
    }

    public void unregister() {
        handler = null;
    }

    /** Delivers the event to each listener on the registered thread. */
    public void dispatch(Callback<T> callback) {
        deliver(callback, handler);
    }

    /** Delivers the event to each listener on the given thread. */
    public void dispatch(Callback<T> callback, ThreadMode mode) {
        deliver(callback, mode == ThreadMode.MAIN ? MAIN_HANDLER : null);
    }

    private void deliver(final Callback<T> callback, Handler target) {
        for (final T listener : listeners) {
            if (target == null || target.getLooper() == Looper.myLooper()) {
                callback.invoke(listener);
            } else {
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.invoke(listener);
                    }
                });
            }
        }
    }

    /**
     * Asks each listener on the calling thread.
     *
     * @return the last listener's answer, or the default when no listener answers
     */
    public <R> R dispatchForResult(ListenerResultCallback<T, R> callback, R defaultValue) {
        R result = defaultValue;
        for (T listener : listeners) {
            R answer = callback.invoke(listener);
            if (answer != null) {
                result = answer;
            }
        }
        return result;
    }

    public void forEach(Invoker<T> invoker) {
        for (T listener : listeners) {
            invoker.invoke(listener);
        }
    }

    /** @return the first listener's answer, or the default when there is none */
    public <R> R query(Processor<T, R> processor, R defaultValue) {
        for (T listener : listeners) {
            R answer = processor.process(listener);
            return answer != null ? answer : defaultValue;
        }
        return defaultValue;
    }
}
