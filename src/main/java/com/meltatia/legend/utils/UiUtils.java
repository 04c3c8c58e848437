/*
 * Converts dp to pixels using the system display density, and reads an activity's display height
 * in pixels.
 */
package com.meltatia.legend.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UiUtils {

    public static int dpToPx(int dp) {
        // At density 2.75, 10 dp gives 27.5, which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
