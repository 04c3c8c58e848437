/*
 * Forwards a log message at an android.util.Log priority to the matching Timber level, under the
 * given tag.
 */
package com.meltatia.androidbridge.utils;

import android.util.Log;

import timber.log.Timber;

public class SXLog
{
    public static void log(int logLevel, String tag, String message) {
        // Timber applies this tag to the next logging call only.
        Timber.tag(tag);
        switch (logLevel) {
            case Log.ASSERT:
                Timber.wtf(message);
                break;
            case Log.DEBUG:
                Timber.d(message);
                break;
            case Log.ERROR:
                Timber.e(message);
                break;
            case Log.INFO:
                Timber.i(message);
                break;
            case Log.VERBOSE:
                Timber.v(message);
                break;
            case Log.WARN:
                Timber.w(message);
                break;
            // Unknown priorities are logged as errors.
            default:
                Timber.e(message);
                break;
        }
    }
}
