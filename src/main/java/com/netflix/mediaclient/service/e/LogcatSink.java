/*
 * Writes each line the logging library hands it to the Android log at info level.
 */
package com.netflix.mediaclient.service.e;

import android.util.Log;

import com.netflix.cl.LogSink;

/** A logging session's sink: each logged event goes to the log, tag "nf_cl". */
public final class LogcatSink implements LogSink {
    @Override
    public void write(String line) {
        Log.i("nf_cl", line);
    }
}
