/*
 * Holds a fixed tag; write and flush are empty, so output passed to write is discarded.
 */
package com.alivc.rtc.log;

import android.annotation.SuppressLint;

public class LogSink {
    public LogSink(String tag) {
        this.tag = tag;
    }

    @SuppressLint("UnclosedTrace")
    public void write(String s) {
    }

    public void flush() {
    }

    public final String tag;
}
