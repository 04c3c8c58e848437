/*
 * Checks that ShareActivity reuses an export until the format or the legend changes. The first GIF
 * share starts the export service. The helpers finish that export, and a chooser with a GIF
 * content Uri is then sent. A second GIF share with nothing changed sends the same Uri and starts
 * no service. An MP4 share exports again. After a colour change, the next GIF share starts the
 * service once more.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.finishExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareExportTest {

    /**
     * Pops the next recorded activity start, checks that it is a chooser wrapping an ACTION_SEND
     * of mimeType, and returns the inner SEND intent. Each call uses up one recorded start, so
     * calls must follow the shares one for one.
     */
    private static Intent sent(ShareActivity activity, String mimeType) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mimeType, send.getType());
        return send;
    }

    @Test
    public void shareReusesTheExportUntilTheLegendChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivity activity = startShareActivity(legend("Hi")).get();
        activity.onShareAsGifAction();
        // The chooser is read only after the helpers have finished the export service they found
        // started.
        finishExportService(startExportService());
        Uri gif = sent(activity, "image/gif").getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's own provider authority, not a bare file
        // path.
        assertEquals("com.meltatia.legend.files", gif.getAuthority());

        // Nothing changed: the saved GIF goes again, with no export.
        activity.onShareAsGifAction();
        // Runs the queued main-thread work first, so a service start, had one happened, would
        // already be recorded before checking for null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // Equality with the first Uri shows that the saved file was sent again.
        assertEquals(gif, sent(activity, "image/gif").getParcelableExtra(Intent.EXTRA_STREAM));

        // The saved GIF is no MP4: that one exports.
        activity.onShareAsMp4Action();
        finishExportService(startExportService());
        assertNotNull(sent(activity, "video/mp4").getParcelableExtra(Intent.EXTRA_STREAM));

        // Picking another colour changes the legend, so the saved GIF no longer matches it.
        activity.onColorSelected(SXLegendProject.COLORS[9]);
        activity.onShareAsGifAction();
        // Only the start of a new export is checked; this one is not finished.
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
