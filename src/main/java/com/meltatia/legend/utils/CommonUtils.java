package com.meltatia.legend.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

public class CommonUtils {

    /**
     * Asks the media scanner to add the file behind this file: Uri to the gallery.
     */
    public static void addFileToMediaStore(Context context, Uri fileUri) {
        // fileUri must be a file: Uri. The scan runs after this returns.
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        context.sendBroadcast(scan);
    }

    /**
     * Opens the mail app with a new mail to one recipient; does nothing but log when no mail app
     * is there.
     */
    public static void sendEmail(Activity activity, String to, String subject, String body) {
        // SENDTO with a mailto: Uri limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        // The recipient is also put in EXTRA_EMAIL, for mail apps that read it from there.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No mail app");
        }
    }
}
