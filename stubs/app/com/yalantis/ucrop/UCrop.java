// Stand-in for the uCrop image-cropping library (no registry serves it): the calls the app makes
// to start a crop and read its result; UCropActivity does the crop.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    /**
     * 3200 here, unlike uCrop, where REQUEST_CROP is 69 and RESULT_ERROR is 96. Code that compares
     * with these constants is unaffected.
     */
    public static final int REQUEST_CROP = 3200;
    public static final int RESULT_ERROR = 3201;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.INPUT_URI";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OUTPUT_URI";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.ASPECT_RATIO_Y";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.ERROR";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped image's Uri from a RESULT_OK result.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * The failure from a RESULT_ERROR result.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Look of the crop screen. The stand-in's activity has no screen, so these are only passed on.
     */
    public static class Options {
        private final Bundle bundle = new Bundle();

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("com.yalantis.ucrop.HIDE_BOTTOM_CONTROLS", hide);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.STATUS_BAR_COLOR", color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.TOOLBAR_COLOR", color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt("com.yalantis.ucrop.TOOLBAR_WIDGET_COLOR", color);
        }
    }
}
