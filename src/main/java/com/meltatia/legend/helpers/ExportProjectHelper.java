/*
 * Starts MP4 or GIF exports through ExportService and relays progress, finish and error events
 * from the Otto-based ExportBus to a weakly held listener. It keeps the last finished path for
 * each format, so repeating an export of the same format replays the finish notification without
 * running the service again, until resetSavedPath clears both paths. The expected order is
 * registerListener first, because every notify method dereferences weakListener, and then bind to
 * receive bus events, with unbind afterwards. Finish notifications always carry the quality of the
 * most recent service start, whatever format that start used.
 */
package com.meltatia.legend.helpers;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.events.ExportBus;
import com.meltatia.legend.services.ExportService;

import timber.log.Timber;

import java.lang.ref.WeakReference;

/**
 * Manage interactions between export service and user
 * - Start and stop the service
 * - Notify listener when needed
 */
public class ExportProjectHelper {

    /**
     * A null value means no finished export is remembered for that format.
     */
    private String lastSavedMP4Path;
    private String lastSavedGifPath;
    private WeakReference<Listener> weakListener;
    private int exportQuality;


    public interface Listener {

        void exportStarted(String exportFormat, int quality);

        void exportProgress(int value);

        void exportFinished(String path, String exportFormat, int quality);

        void exportError();

    }

    public void registerListener(Listener listener) {
        weakListener = new WeakReference<>(listener);
    }

    public void clearListener() {
        weakListener.clear();
    }

    public void bind() {
        ExportBus.getInstance().register(this);
    }

    public void unbind() {
        ExportBus.getInstance().unregister(this);
    }

    public void resetSavedPath() {
        lastSavedGifPath = null;
        lastSavedMP4Path = null;
    }

    public boolean isExportRunning() {
        // Reads a static flag on ExportService, so the answer covers exports started by any
        // caller.
        return ExportService.isRunning;
    }

    public void startMP4Export(Context context, SXDirectorInput sxDirectorInput, int quality) {
        startExport(context, sxDirectorInput, "mp4", lastSavedMP4Path, quality);
    }

    public void startGIFExport(Context context, SXDirectorInput sxDirectorInput) {
        // GIF exports always use SXFileExporter.QUALITY_512P regardless of the user's setting.
        startExport(context, sxDirectorInput, "gif", lastSavedGifPath, SXFileExporter.QUALITY_512P);
    }

    private void startExport(Context context, SXDirectorInput sxDirectorInput, String exportFormat, String lastSavedPath, int quality) {
        // The output is storage directory + unique name + "." + format, for example a name ending
        // ".gif"; it is built even when a cached path makes it unused.
        String output = LegendConfig.getLegendsStorage(context) + LegendConfig.getLegendUniqueName() + "." + exportFormat;
        if (lastSavedPath == null) {
            startExportService(context, sxDirectorInput, output, exportFormat, quality);
        } else {
            // Replays synchronously through the same handler that bus events use, so the listener
            // sees exportFinished with no exportStarted before it.
            exportFinished(new ExportBus.FinishedEvent(lastSavedPath, exportFormat));
        }
    }

    private void startExportService(Context context, SXDirectorInput sxDirectorInput, String output, String exportFormat, int quality) {
        this.exportQuality = quality;
        ExportService.startService(context, sxDirectorInput, output, exportFormat, quality);
        // startService only requests the start, so exportStarted reaches the listener before the
        // service has done any work.
        notifyExportStarted(exportFormat, quality);
    }

    public void cancelExport(Context context) {
        Intent intent = new Intent(context, ExportService.class);
        Timber.d("Stopping export service");
        // Stopping the service posts no event from this method, so the listener is not told of the
        // cancellation here.
        context.stopService(intent);
    }

    @Subscribe
    public void exportProgress(ExportBus.ProgressEvent progressEvent) {
        notifyExportProgress(progressEvent.progress);
    }

    @Subscribe
    public void exportFinished(ExportBus.FinishedEvent finishEvent) {
        Timber.d("Export finished at path: %s", finishEvent.path);
        String path = finishEvent.path;
        String format = finishEvent.format;
        // Formats other than "gif" and "mp4" are not cached but are still forwarded to the
        // listener.
        if (format.equals("gif")) {
            lastSavedGifPath = path;
        } else if (format.equals("mp4")) {
            lastSavedMP4Path = path;
        }

        notifyExportFinished(path, format, exportQuality);
    }

    @Subscribe
    public void exportError(ExportBus.ErrorEvent errorEvent) {
        Timber.e("Export error: %s", errorEvent.error);
        notifyExportError();
    }

    /**
     * Each notify method silently drops the event if the listener has been collected.
     */
    void notifyExportStarted(String exportFormat, int quality) {
        Listener listener = weakListener.get();
        if (listener != null) {
            listener.exportStarted(exportFormat, quality);
        }
    }

    void notifyExportProgress(int value) {
        Listener listener = weakListener.get();
        if (listener != null) {
            listener.exportProgress(value);
        }
    }

    void notifyExportFinished(String path, String exportFormat, int quality) {
        Listener listener = weakListener.get();
        if (listener != null) {
            listener.exportFinished(path, exportFormat, quality);
        }
    }

    void notifyExportError() {
        Listener listener = weakListener.get();
        if (listener != null) {
            listener.exportError();
        }
    }

}
