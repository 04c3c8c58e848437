package com.meltatia.legend.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

/**
 * Hands an exported file to other apps. The Uri is a content Uri of the app's FileProvider, so
 * each intent grants read access to it.
 */
public class ShareUtils {

    private static final String FB_MESSENGER_PACKAGE = "com.facebook.orca";

    /**
     * A chooser of the apps that take an ACTION_SEND of this type.
     */
    public static void startShareIntent(Activity activity, Uri uri, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app can't read the FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser always resolves to the chooser, so no ActivityNotFoundException is caught
        // here.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void startViewIntent(Activity activity, Uri uri, String mimeType) {
        Intent intent = IntentUtils.getViewIntent(uri, mimeType);
        // The grant lets the viewer read the FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app to view %s", mimeType);
        }
    }

    /**
     * In the reply flow Messenger started this task for a result, so the file goes back as this
     * screen's result and the screen finishes. Otherwise the file is sent to Messenger with
     * ACTION_SEND for a result under requestCode.
     */
    public static void shareToFBMessenger(Activity activity, Uri uri, String mimeType, int requestCode,
                                          boolean isReplyFlow) {
        if (isReplyFlow) {
            Intent result = new Intent();
            // The reply result carries the file as data and type, not as EXTRA_STREAM.
            result.setDataAndType(uri, mimeType);
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setResult comes before finish so the result reaches the caller.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Delivered to Messenger only. If it is not installed, startActivityForResult throws
            // and the error is logged.
            intent.setPackage(FB_MESSENGER_PACKAGE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Messenger's answer arrives in onActivityResult under requestCode.
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Timber.w(e, "Messenger is not installed");
            }
        }
    }
}
