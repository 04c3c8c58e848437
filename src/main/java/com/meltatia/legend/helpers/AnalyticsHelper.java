/*
 * Static analytics and crash-reporting entry points whose bodies are all empty, so every call
 * returns at once and changes nothing.
 */
package com.meltatia.legend.helpers;

import android.content.Context;

public class AnalyticsHelper {

    /**
     * No call order is needed: no method here reads or writes any state that init could set up.
     */
    public static void init(Context context, boolean debug) {
    }

    public static void logException(String context, String message, Throwable throwable) {
    }

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void addCrashData(String key, String value) {
    }

    /**
     * The arguments are accepted and ignored.
     */
    public static void sendExportEvent(String target, String format, String aspectRatio, String effect, String quality) {
    }

    public static void sendPurchaseEvent(double price, String currencyCode, String itemId, String itemName) {

    }
}
