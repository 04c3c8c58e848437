/*
 * Starts two exports of a "Hello" legend in ShareActivity: an MP4 stopped with the cancel button
 * and a GIF stopped with back. Each must call stopService, and back must not finish the activity.
 * The test then idles for a while so any late work can surface, and checks that the progress
 * layout is invisible, that notification 8220 was never posted and that the export folder holds no
 * file.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.services.ExportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class ExportCancelTest {

    @Test
    public void cancelOrBackStopsTheExportAndNothingFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivity activity = startShareActivity(legend("Hello")).get();
        // Sends the start intent; startExportService then builds the service from that intent.
        activity.onSaveAsMp4Action();
        ServiceController<ExportService> service = startExportService();
        activity.findViewById(R.id.btnCancelExport).performClick();
        // The cancel button stops the service itself, rather than waiting for it to stop.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Destroyed by hand, as the OS would after the stop.
        service.destroy();

        activity.onSaveAsGifAction();
        service = startExportService();
        activity.onBackPressed();
        // During an export, back cancels it instead of closing the screen.
        assertFalse(activity.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();

        // Whatever the stand-in had left to render never arrives.
        final int[] rounds = {0};
        // The counter makes idleUntil run 99 rounds, each advancing the main looper clock by 20
        // ms, about 2 s in all.
        idleUntil(() -> ++rounds[0] == 100);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lCircularProgress).getVisibility());
        // Notification 8220 appears after a finished or failed export in the other tests; it is
        // absent here.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(8220));
        File[] saved = new File(LegendConfig.EXTERNAL_DIRECTORY_PATH).listFiles();
        // listFiles returns null when the folder was never created, which counts as zero files.
        assertEquals(0, saved == null ? 0 : saved.length);
    }
}
