/*
 * Exports a "Hi" legend first as a GIF, then as an MP4 at quality 720 with the "large" aspect
 * ratio, running ExportService to its end each time. It reads the saved files back, with ImageIO
 * for the GIF and AWTFrameGrab for the MP4's first frame. Size, background and text colours are
 * checked against the project's LegendColor, along with the scan broadcast, the notifications and
 * the View intent. view waits for the snackbar's View button and taps it; saved finds the output
 * by extension in the export folder.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.finishExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.helpers.ExportPreferencesHelper;
import com.meltatia.legend.services.ExportService;

import org.jcodec.api.awt.AWTFrameGrab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class ExportSaveTest {

    /** Taps View on the snackbar that tells the export is saved; returns the intent it starts. */
    private static Intent view(final ShareActivity activity) throws Exception {
        // findViewsWithText adds to this list on each poll, and the loop stops at the first poll
        // that finds the button.
        final ArrayList<View> found = new ArrayList<>();
        idleUntil(() -> {
            activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.view),
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        found.get(0).performClick();
        // One second of looper time lets the click's work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static File saved(String extension) {
        // Returns the first name with the extension, which relies on there being one file per
        // extension in the folder.
        for (File file : new File(LegendConfig.EXTERNAL_DIRECTORY_PATH).listFiles()) {
            if (file.getName().endsWith(extension)) return file;
        }
        return null;
    }

    @Test
    public void saveAsGifAndAsMp4WriteTheLegendInItsColoursCopyItOutAndOfferToViewIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShareActivity activity = startShareActivity(legend("Hi")).get();
        SXLegendProject.LegendColor colour = null;
        for (SXLegendProject.LegendColor c : SXLegendProject.COLORS) {
            // Picks the LegendColor whose name matches the project's color; its bgColor and
            // fontColor are what the files must show.
            if (c.name.equals(activity.sxDirectorInput.project.color)) colour = c;
        }

        activity.onSaveAsGifAction();
        ServiceController<ExportService> service = startExportService();
        final ProgressBar progress = activity.findViewById(R.id.pbExportProgress);
        // Secondary progress above zero means the export has reported progress; notification 8529
        // is checked while it runs.
        idleUntil(() -> progress.getSecondaryProgress() > 0);
        assertNotNull(notifications.getNotification(8529));
        finishExportService(service);
        BufferedImage gif = ImageIO.read(saved(".gif"));
        assertEquals(512, gif.getWidth());
        assertEquals(512, gif.getHeight());
        // The alpha byte is masked off so that only RGB is compared; the corner at (0, 0) is
        // background.
        assertEquals(colour.bgColor & 0xffffff, gif.getRGB(0, 0) & 0xffffff);
        boolean text = false;
        for (int x = 0; x < 512; x++) {
            // Scans the middle row, y = 256 of 512, for at least one pixel in the exact text
            // colour.
            text |= (gif.getRGB(x, 256) & 0xffffff) == (colour.fontColor & 0xffffff);
        }
        assertTrue(text);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast names the saved GIF's file URI.
        assertEquals(Uri.fromFile(saved(".gif")), broadcasts.get(broadcasts.size() - 1).getData());
        assertNotNull(notifications.getNotification(8220));
        Intent view = view(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        // View gets a URI under this content authority rather than the file URI that was
        // broadcast.
        assertEquals("com.meltatia.legend.files", view.getData().getAuthority());

        // Quality 720 with the "large" aspect ratio gives the 1280 by 720 frame checked below.
        new ExportPreferencesHelper(app).setQuality(720);
        activity.sxDirectorInput.parameters.aspect_ratio = "large";
        activity.onSaveAsMp4Action();
        finishExportService(startExportService());
        BufferedImage frame = AWTFrameGrab.getFrame(saved(".mp4"), 0);
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
        // H.264 shifts colours a little: the background is nearer the project's background than its text colour.
        int pixel = frame.getRGB(10, 10);
        int toBackground = 0;
        int toText = 0;
        // Shifts 0, 8 and 16 give the blue, green and red bytes; for example, 0x102030 against
        // 0x112233 differs by 1 + 3 + 3 = 7.
        for (int shift = 0; shift <= 16; shift += 8) {
            toBackground += Math.abs(((pixel >> shift) & 0xff) - ((colour.bgColor >> shift) & 0xff));
            toText += Math.abs(((pixel >> shift) & 0xff) - ((colour.fontColor >> shift) & 0xff));
        }
        assertTrue(toBackground < toText);
        // View on the second snackbar carries the MP4's type.
        assertEquals("video/mp4", view(activity).getType());
    }
}
