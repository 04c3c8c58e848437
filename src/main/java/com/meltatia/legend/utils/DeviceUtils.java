package com.meltatia.legend.utils;

import android.os.Build;

import com.meltatia.legend.BuildConfig;

import java.util.Locale;

/**
 * Device and app details for crash reports and feedback mails.
 */
public class DeviceUtils {

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        // The user-visible release string, e.g. "14", not the API level.
        return Build.VERSION.RELEASE;
    }

    /**
     * The system build shown in the phone's settings (Build.DISPLAY).
     */
    public static String getBuildName() {
        return Build.DISPLAY;
    }

    public static String getLanguage() {
        // The language code only, e.g. "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    public static String getAppVersion() {
        // This build's versionName, not its versionCode.
        return BuildConfig.VERSION_NAME;
    }
}
