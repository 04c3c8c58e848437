package com.meltatia.androidbridge.utils;

import android.util.Log;

import e.a.a_2;

/**
 * Routes android.util.Log priority levels to the logger, using the tag for the next call only.
 */
public class SXLog
{
    public static void log(int logLevel, String tag, String message) {
        a_2.a(tag);
        switch (logLevel) {
            case Log.ASSERT:
                a_2.f(message);
                break;
            case Log.DEBUG:
                a_2.b(message);
                break;
            case Log.ERROR:
                a_2.e(message);
                break;
            case Log.INFO:
                a_2.c(message);
                break;
            case Log.VERBOSE:
                a_2.a(message, new Object[0]);
                break;
            case Log.WARN:
                a_2.d(message);
                break;
            // An unknown level is logged as an error so that the message is still shown.
            default:
                a_2.e(message);
                break;
        }
    }
}
