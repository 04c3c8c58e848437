/*
 * Plays a one-part legend project in ShareActivity's preview with helpers from EngineTestSupport.
 * After a surface is delivered, the preview renders on an EGL14 render thread, starts playing,
 * hides its progress view and reports the part's four seconds as 4000 ms. Taps toggle pause, shown
 * by pauseView: the position freezes while paused and advances again after resuming. Finally the
 * test checks measuring with a 16:9 ratio under an unspecified height.
 */
package com.meltatia.androidbridge.widgets;

import static com.meltatia.legend.ui.activities.EngineTestSupport.deliverSurface;
import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.legend.ui.activities.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class SXPreviewTest {

    @Test
    public void withASurfaceThePreviewPlaysTheProjectAndATapPausesAndResumes() throws Exception {
        SXLegendProject project = legend("Hello");
        // Fixes the only part at 4 s so the duration can be checked exactly.
        project.getProjectContent().videoParts.get(0).duration = 4.0;
        ShareActivity activity = startShareActivity(project).get();
        final SXPreview preview = activity.findViewById(R.id.lPreview);
        deliverSurface(preview);
        assertEquals("SXRenderThreadEGL14", ReflectionHelpers.getField(preview, "sxRenderThread").getClass().getSimpleName());

        idleUntil(preview::isPlaying);
        // Only once playing is the progress view expected to be gone.
        assertEquals(View.GONE, preview.findViewById(android.R.id.progress).getVisibility());
        assertEquals(4000, preview.getDuration());

        preview.performClick();
        assertFalse(preview.isPlaying());
        assertEquals(View.VISIBLE, preview.pauseView.getVisibility());
        int paused = preview.getCurrentPosition();
        // A full second of main-looper time passes with no change to the position while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, preview.getCurrentPosition());

        preview.performClick();
        assertTrue(preview.isPlaying());
        // Half a second of looper time is enough for the position to move past the paused value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(preview.getCurrentPosition() > paused);

        // Under a vertical scroller (height unspecified) a 16:9 preview's height follows its width.
        ReflectionHelpers.setField(preview, "ratio", new double[] {16, 9});
        // A height spec of 0 means UNSPECIFIED with size 0, so only the exact 1600 width
        // constrains the view: 1600 × 9 / 16 = 900.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        assertEquals(1600, preview.getMeasuredWidth());
        assertEquals(900, preview.getMeasuredHeight());
    }
}
