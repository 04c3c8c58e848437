/*
 * Runs one media export as a started foreground service and reports how it ends. startService
 * packs the director input, path, format and quality into an intent, and onStartCommand builds and
 * starts an SXFileExporter from them. The exporter calls back through progress, finished or error.
 * Each callback posts an event on ExportBus and updates a notification; finished and error then
 * call stopSelf. onDestroy disposes the exporter and the progress notification, and the static
 * isRunning flag is true between onCreate and onDestroy.
 */
package com.meltatia.legend.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import androidx.core.content.FileProvider;

import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.legend.BuildConfig;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.events.ExportBus;
import com.meltatia.legend.events.ExportBus.ErrorEvent;
import com.meltatia.legend.events.ExportBus.FinishedEvent;
import com.meltatia.legend.events.ExportBus.ProgressEvent;
import com.meltatia.legend.ui.notifications.ExportNotification;
import com.meltatia.legend.utils.CommonUtils;
import com.meltatia.legend.utils.FileUtils;

import timber.log.Timber;

import java.io.File;

public class ExportService extends Service implements SXFileExporter.Listener
{

    /**
     * Intent keys written by startService and read back by onStartCommand; EXTRA_DIRECTOR_INPUT
     * holds the same string as BaseActivity's key of that name.
     */
    private static final String EXTRA_EXPORT_QUALITY = "com.meltatia.androidbridge.extras.EXTRA_EXPORT_QUALITY";
    public static final String EXTRA_EXPORT_PATH = "com.meltatia.androidbridge.extras.EXPORT_PATH";
    public static final String EXTRA_EXPORT_FORMAT = "com.meltatia.androidbridge.extras.EXPORT_FORMAT";
    public static final String EXTRA_DIRECTOR_INPUT = "com.meltatia.legend.extras.DIRECTOR_INPUT";
    /**
     * Static, so other components can read it without binding; in the shown code
     * FlickrSearchActivity only logs it.
     */
    public static boolean isRunning = false;

    /**
     * Non-null while this instance has an export running, which is also how onStartCommand knows
     * one was already started.
     */
    private SXFileExporter sxFileExporter;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Going foreground at creation keeps the long export from being killed; dispose cancels the
        // same id.
        startForeground(
                ExportNotification.ID_PROGRESS,
                ExportNotification.getNotification(this)
        );
        isRunning = true;
    }

    public static void startService(Context context, SXDirectorInput sxDirectorInput, String path, String format, int quality)
    {
        Intent export = new Intent(context, ExportService.class);
        export.putExtra(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        export.putExtra(EXTRA_EXPORT_PATH, path);
        export.putExtra(EXTRA_EXPORT_FORMAT, format);
        export.putExtra(EXTRA_EXPORT_QUALITY, quality);
        context.startService(export);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        // Start commands that arrive while an exporter exists are ignored, so a second
        // startService call neither starts a second export nor changes the running one's
        // parameters.
        if (sxFileExporter == null) {
            Timber.d("Starting export service... id %s", startId);

            final SXDirectorInput sxDirectorInput = intent.getParcelableExtra(EXTRA_DIRECTOR_INPUT);
            final String exportPath = intent.getStringExtra(EXTRA_EXPORT_PATH);
            final String exportFormat = intent.getStringExtra(EXTRA_EXPORT_FORMAT);
            // A missing quality extra falls back to SXFileExporter.QUALITY_512P.
            final int exportQuality = intent.getIntExtra(EXTRA_EXPORT_QUALITY, SXFileExporter.QUALITY_512P);

            startExport(sxDirectorInput, exportFormat, exportQuality, exportPath);
        }
        // START_NOT_STICKY means the service is not recreated after its process is killed, so an
        // interrupted export is not resumed.
        return START_NOT_STICKY;
    }

    private void startExport(final SXDirectorInput sxDirectorInput, final String exportFormat, final int exportQuality, final String exportPath)
    {
        sxFileExporter = new SXFileExporter(sxDirectorInput, exportFormat, exportQuality, exportPath, this);
        sxFileExporter.start();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // stopSelf leads to onDestroy, whose dispose cancels the running exporter.
        Timber.d("onTaskRemoved");

        // Stop the export when the app's task is removed
        stopSelf();
    }

    @Override
    public void onDestroy()
    {
        Timber.d("onDestroy");
        isRunning = false;
        dispose();
        super.onDestroy();
    }

    /**
     * Can run more than once: the exporter reference is nulled after cancel, so a repeat call only
     * cancels the notification again.
     */
    private void dispose()
    {
        Timber.d("Dispose");
        ExportNotification.cancel(this, ExportNotification.ID_PROGRESS);
        if (sxFileExporter != null) {
            sxFileExporter.cancel();
            sxFileExporter = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Timber.d("onBind(%s)", intent);
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    /**
     * Called when the exporter progresses
     *
     * @param percentage The video export progress
     */
    @Override
    public void progress(int percentage)
    {
        ExportBus.getInstance().post(new ProgressEvent(percentage));
        ExportNotification.notifyExportProgress(this, percentage);
    }

    /**
     * Called when the export finishes properly
     *
     * @param filepath The path the export file was saved at
     */
    @Override
    public void finished(String filepath, String exportFormat, String thumbnailPath)
    {
        Timber.d("Export finished at path: %s", filepath);

        // The external copy is requested before the notification and FinishedEvent go out, yet
        // both of those still carry the exporter's own filepath, not the copy's.
        saveOnExternalStorage(filepath);
        updateNotifExportFinished(filepath, exportFormat);
        ExportBus.getInstance().post(new FinishedEvent(filepath, exportFormat));
        stopSelf();
    }

    private void updateNotifExportFinished(String filepath, String exportFormat)
    {
        File exportedFile = new File(filepath);
        Uri exportUri = null;

        try {
            exportUri = FileProvider.getUriForFile(this, BuildConfig.FILE_AUTHORITY, exportedFile);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Failed to create content uri");
            exportUri = Uri.fromFile(exportedFile);
        }

        // Example: "gif" gives "image/gif" and "mp4" gives "video/mp4"; every format other than
        // gif is labelled video.
        String mimeType = (exportFormat.equals("gif") ? "image" : "video") + "/" + exportFormat;
        ExportNotification.notifyExportFinished(
                getApplicationContext(),
                exportUri,
                mimeType
        );
    }

    private void saveOnExternalStorage(String filepath)
    {
        File exportedFile = new File(filepath);
        // Keeps the exported file's name, so /some/dir/clip.mp4 is copied into the external
        // directory as clip.mp4.
        File file = new File(
                FileUtils.getDirectory(
                        LegendConfig.EXTERNAL_DIRECTORY_PATH) +
                        File.separator + exportedFile.getName()
        );
        FileUtils.copyFileTo(exportedFile, file);
        // The copy, not the original, is the file registered with the media store.
        CommonUtils.addFileToMediaStore(getApplicationContext(), Uri.fromFile(file));
    }

    /**
     * Called when the export fails
     *
     * @param err The error that occurred
     */
    @Override
    public void error(String err)
    {
        Timber.e("Export error: %s", err);

        ExportBus.getInstance().post(new ErrorEvent(err));
        ExportNotification.notifyExportError(getApplicationContext());
        stopSelf();
    }

}
