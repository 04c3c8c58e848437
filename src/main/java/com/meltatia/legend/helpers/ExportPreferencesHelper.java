/*
 * Reads and writes the export quality and aspect ratio in the private "export_pref"
 * SharedPreferences. Static fields cache both values across all instances. The getters load a
 * value lazily when the cache holds its unset marker: 0 for quality and null for aspect ratio.
 */
package com.meltatia.legend.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltatia.androidbridge.exporter.SXFileExporter;

public class ExportPreferencesHelper {

    public static final String PREFERENCE_KEY = "export_pref";
    public static final String QUALITY_KEY = "export_quality";
    public static final String ASPECT_RATIO_KEY = "export_aspect_ratio";
    private SharedPreferences sharedPref;
    /**
     * 0 means not loaded, so a stored quality of 0 is read from preferences again on every
     * getQuality call.
     */
    private static int quality = 0;
    private static String aspectRatio = null;

    public ExportPreferencesHelper(Context context) {
        sharedPref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void setQuality(int quality) {
        ExportPreferencesHelper.quality = quality;
        // The cache is updated at once while apply() writes asynchronously, so getters return the
        // new value even before the disk write finishes.
        sharedPref.edit()
                .putInt(QUALITY_KEY, quality)
                .apply();
    }

    public int getQuality() {
        if (quality == 0) {
            // Falls back to SXFileExporter.QUALITY_512P when nothing has been stored.
            quality = sharedPref.getInt(QUALITY_KEY, SXFileExporter.QUALITY_512P);
        }

        return quality;
    }

    public void setAspectRatio(String aspectRatio) {
        // Passing null clears the cache, and putString with null removes the key, so the next
        // getAspectRatio returns "square".
        ExportPreferencesHelper.aspectRatio = aspectRatio;
        sharedPref.edit()
                .putString(ASPECT_RATIO_KEY, aspectRatio)
                .apply();
    }

    public String getAspectRatio() {
        if (aspectRatio == null) {
            aspectRatio = sharedPref.getString(ASPECT_RATIO_KEY, "square");
        }

        return aspectRatio;
    }

    /**
     * Resets both caches as well as the stored keys; otherwise getters would keep returning the
     * old cached values.
     */
    public void clear() {
        quality = 0;
        aspectRatio = null;
        sharedPref.edit().clear().apply();
    }
}
