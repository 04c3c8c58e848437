/*
 * Builds the export's notifications and posts them through the NotificationManager. Progress goes
 * under ID_PROGRESS as an ongoing notification with a 0–100 bar, and the finished or failed
 * outcome goes under the separate ID_OUTCOME. As a result, the progress notification stays until a
 * caller removes it with cancel. The static exportFor field has to be set before
 * notifyExportFinished is called, because it picks the text of the finished notification.
 */
package com.meltatia.legend.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltatia.legend.utils.IntentUtils;

import text.intromaker.video.intro.R;

/**
 * The export's notifications: progress under the foreground id 8529, then the outcome (finished or
 * failed) under 8220. Built without channels (targetSdk 23).
 */
public class ExportNotification {

    /**
     * Each post under one id replaces the notification already shown under that id.
     */
    public static final int ID_PROGRESS = 8529;
    public static final int ID_OUTCOME = 8220;

    /**
     * What the running export is for: 0 save to a file, 1 share. Picks the finished text.
     */
    public static int exportFor = 0;

    /**
     * The foreground notification of the export service, at 0%.
     */
    public static Notification getNotification(Context context) {
        // Uses the same builder as the progress updates, with the bar at 0.
        return buildProgress(context, 0);
    }

    public static void notifyExportProgress(Context context, int percentage) {
        // Reposting under ID_PROGRESS updates the bar in place, and setOnlyAlertOnce keeps these
        // updates silent.
        notify(context, ID_PROGRESS, buildProgress(context, percentage));
    }

    /**
     * A tap opens the exported file: ACTION_VIEW of the Uri with its type.
     */
    public static void notifyExportFinished(Context context, Uri uri, String mimeType) {
        Intent view = IntentUtils.getViewIntent(uri, mimeType);
        // NEW_TASK is needed because the notification starts the activity outside any task. The
        // read grant lets the viewer open a content Uri.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists is reused with this intent's extras.
        PendingIntent open = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.notif_export_finished))
                .setContentText(context.getString(
                        exportFor == 0 ? R.string.notif_export_saved : R.string.notif_export_ready))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // Finished and failed share ID_OUTCOME, so a later outcome replaces an earlier one.
        notify(context, ID_OUTCOME, notification);
    }

    public static void notifyExportError(Context context) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.notif_export_failed))
                .setAutoCancel(true)
                .build();
        notify(context, ID_OUTCOME, notification);
    }

    public static void cancel(Context context, int id) {
        // For example, pass ID_PROGRESS to remove the ongoing bar once an outcome is posted.
        getManager(context).cancel(id);
    }

    private static Notification buildProgress(Context context, int percentage) {
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.notif_export_progress))
                .setProgress(100, percentage, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private static void notify(Context context, int id, Notification notification) {
        getManager(context).notify(id, notification);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
