/*
 * Opens the feedback dialog from MainActivity through tapInDialog, which taps the feedback button,
 * types the given text and presses one dialog button, idling the looper after each tap. Positive
 * with text must start an ACTION_SENDTO mail to the configured recipient. The mail carries the
 * feedback subject and a body of the text followed by the device details. Positive with empty text
 * starts nothing. Neutral opens the help link only once an activity resolves it, whatever the
 * text.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.PickImageTest.idle;
import static com.meltatia.legend.ui.activities.PickImageTest.launchMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.meltatia.legend.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import text.intromaker.video.intro.R;

/** Feedback dialog: a mail with the device details, nothing when empty, and the help link. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackSendsMailOnlyWithTextAndHelpOpensWhenHandled() {
        MainActivity activity = launchMain().get();

        tapInDialog(activity, "Love it", DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String to = activity.getString(R.string.mail_feedback_recipient);
        // The recipient is both in the mailto URI and in EXTRA_EMAIL.
        assertEquals(Uri.fromParts("mailto", to, null), mail.getData());
        assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.mail_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the text, a blank line, a "---" line, then one line each for device, Android
        // release, build, language and app version.
        assertEquals("Love it\n\n---\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: "
                + Build.VERSION.RELEASE + "\nBuild: " + Build.DISPLAY + "\nLanguage: " + Locale.getDefault().getLanguage()
                + "\nApp version: " + BuildConfig.VERSION_NAME, mail.getStringExtra(Intent.EXTRA_TEXT));

        tapInDialog(activity, "", DialogInterface.BUTTON_POSITIVE);
        // Empty feedback sends no mail.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Help: nothing can open the link, then a browser can.
        tapInDialog(activity, "", DialogInterface.BUTTON_NEUTRAL);
        // No activity resolves the help intent, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browse";
        // The resolve info matches on this URI, so the help intent is started only if the app's
        // link equals it, which is checked below.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        // Empty text here shows that the neutral button does not depend on the typed text.
        tapInDialog(activity, "", DialogInterface.BUTTON_NEUTRAL);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(view.getData(), help.getData());
    }

    private static void tapInDialog(MainActivity activity, String feedback, int button) {
        activity.findViewById(R.id.btnFeedback).performClick();
        idle();
        // Each tap opens a new dialog, so the latest dialog is the one just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFeedback)).setText(feedback);
        // Idling after the press lets the button's handler run and start any activity before the
        // caller reads it.
        dialog.getButton(button).performClick();
        idle();
    }
}
