/*
 * Gives ShareActivity an SXLegendProject with no elements, then hands the preview its surface so
 * rendering starts. The test waits for the preview's error view and checks that its progress view
 * is gone. A GIF export then runs until ExportService stops itself. It must end in failure: the
 * export-failed toast, notification 8220, the progress layout hidden and the save button enabled
 * again.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.deliverSurface;
import static com.meltatia.legend.ui.activities.EngineTestSupport.finishExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.widgets.SXPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class ExportErrorTest {

    @Test
    public void aProjectTheEngineCannotRenderShowsThePreviewErrorAndFailsItsExport() throws Exception {
        // A legend with no element at all: the engine raises on it.
        final ShareActivity activity = startShareActivity(new SXLegendProject()).get();
        SXPreview preview = activity.findViewById(R.id.lPreview);
        // Without a surface the preview never renders, so the error would never show.
        deliverSurface(preview);
        final View error = preview.findViewById(android.R.id.message);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(android.R.id.progress).getVisibility());

        activity.onSaveAsGifAction();
        // Builds the service from the intent sent by onSaveAsGifAction and runs it until it stops
        // itself.
        finishExportService(startExportService());
        assertEquals(activity.getString(R.string.notif_export_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(8220));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lCircularProgress).getVisibility());
        // After the failure the save button is enabled again, so another export can be started.
        assertTrue(activity.findViewById(R.id.btnSaveToFile).isEnabled());
    }
}
