/*
 * Counts launches and records the first launch time in a private SharedPreferences file, and shows
 * a three-button rating dialog once either limit is reached. onCreate counts at most once for each
 * Application object. showRateDialogIfNeeded shows the dialog at most once for each Application,
 * and only while the opt-out flag is false. "Rate" and "Never" set the opt-out flag, which nothing
 * here clears; "Later" resets the count to 0 and the first launch time to now. Besides the
 * preferences, the only shared state is the two static Application references.
 */
package com.meltatia.legend.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import timber.log.Timber;

import text.intromaker.video.intro.R;

/**
 * Asks for a rating once the app was launched LAUNCHES_UNTIL_PROMPT times or DAYS_UNTIL_PROMPT
 * days have passed since the first launch. A launch is one run of the app's process (one
 * Application): recreating the screen neither counts again nor asks again.
 */
public class RateThisAppHelper {

    /**
     * Reaching either limit is enough: the 7th launch on day 2 shows the dialog, and so does the
     * 3rd launch on day 10.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 10;
    /**
     * A day is 86,400,000 ms. Because this constant is a long, DAYS_UNTIL_PROMPT * DAY_MILLIS is
     * 864,000,000 computed in long arithmetic.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String PREFERENCE_KEY = "rate_this_app";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String FIRST_LAUNCH_KEY = "first_launch_date";
    private static final String OPT_OUT_KEY = "opt_out";

    // The launch that was last counted, and the one the dialog was last shown in.
    private static Application countedLaunch;
    /**
     * Both fields are compared by identity. A new process has a new Application object, so that
     * launch is counted and may ask again.
     */
    private static Application shownLaunch;

    public static void onCreate(Activity activity) {
        Application launch = activity.getApplication();
        // Any later activity, or a recreated screen, in the same process returns here without
        // counting.
        if (countedLaunch == launch) {
            return;
        }
        countedLaunch = launch;

        SharedPreferences prefs = getPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing count reads as 0, so the first launch stores 1.
        editor.putInt(LAUNCH_COUNT_KEY, prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1);
        // Zero means no date has been stored yet. The first date is written only once, and is
        // replaced only by "Later".
        if (prefs.getLong(FIRST_LAUNCH_KEY, 0) == 0) {
            editor.putLong(FIRST_LAUNCH_KEY, System.currentTimeMillis());
        }
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Activity activity) {
        Application launch = activity.getApplication();
        // shownLaunch is set only when the dialog is really shown, so a launch that was under the
        // limits can still show the dialog on a later call.
        if (shownLaunch == launch || !shouldShowRateDialog(activity)) {
            return;
        }
        shownLaunch = launch;

        // Because the dialog is not cancelable, Back and outside taps don't close it, and one of
        // the three buttons has to be picked.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opting out comes before opening the store, so the dialog stays off even
                        // when no store app opens the link.
                        setOptOut(activity);
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count and the date start again from this launch.
                        getPreferences(activity).edit()
                                .putInt(LAUNCH_COUNT_KEY, 0)
                                .putLong(FIRST_LAUNCH_KEY, System.currentTimeMillis())
                                .apply();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(activity);
                    }
                })
                .show();
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs.getBoolean(OPT_OUT_KEY, false)) {
            return false;
        }
        // For example, a count of 7 shows the dialog whatever the date.
        if (prefs.getInt(LAUNCH_COUNT_KEY, 0) >= LAUNCHES_UNTIL_PROMPT) {
            return true;
        }
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, 0);
        // A stored 0 means onCreate never ran, so no date-based prompt is made. If the first
        // launch was at T, the dialog shows from exactly T + 10 days.
        return firstLaunch != 0
                && System.currentTimeMillis() - firstLaunch >= DAYS_UNTIL_PROMPT * DAY_MILLIS;
    }

    private static void openStorePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            // Without an app for the market: scheme, this throws, and the exception is only
            // logged.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No store app");
        }
    }

    private static void setOptOut(Context context) {
        getPreferences(context).edit().putBoolean(OPT_OUT_KEY, true).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
