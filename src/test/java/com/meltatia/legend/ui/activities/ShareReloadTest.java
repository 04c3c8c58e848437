/*
 * Checks how the share-screen preview reloads after each kind of change. The test starts
 * ShareActivity, gives the SXPreview a surface, waits for the progress view to go, then plays
 * three seconds. A colour tap must reload while keeping the playback position. An effect tap must
 * reload from near the start. Picking the large ratio in the "tune" dialog must lay the preview
 * out at 16:9. Once told the texture's new size, the preview must reload again.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.deliverSurface;
import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.widgets.SXPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class ShareReloadTest {

    @Test
    public void colourEffectAndRatioChangesReloadThePreview() throws Exception {
        final ShareActivity activity = startShareActivity(legend("Hello")).get();
        final SXPreview preview = activity.findViewById(R.id.lPreview);
        final View progress = preview.findViewById(android.R.id.progress);
        // The returned surface is kept so the size-change callback near the end can be given the
        // same texture.
        SurfaceTexture surface = deliverSurface(preview);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // Plays for three seconds, so the position is far enough past 0 that a restart can be seen
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int position = preview.getCurrentPosition();

        // A colour tap keeps the position.
        RecyclerView colours = activity.findViewById(R.id.rvLegendColorPicker);
        // Picks index 1 when the project already uses COLORS[0], else index 0, so the tap always
        // changes the colour. The next assertion shows that the list order follows COLORS.
        int tapped = SXLegendProject.COLORS[0].name.equals(activity.sxDirectorInput.project.color) ? 1 : 0;
        colours.getChildAt(tapped).performClick();
        assertEquals(SXLegendProject.COLORS[tapped].name, activity.sxDirectorInput.project.color);
        // The progress view is visible right after the click, before any idling, so the reload
        // starts within the click itself.
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // Position not lower than before: the colour reload resumed instead of restarting.
        assertTrue(preview.getCurrentPosition() >= position);

        // An effect tap starts again from 0.
        position = preview.getCurrentPosition();
        ((RecyclerView) activity.findViewById(R.id.rvEffectPicker)).getChildAt(2).performClick();
        // The third item in the picker sets effect index 2.
        assertEquals(2, activity.sxDirectorInput.project.effect);
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // The position must now be more than 1000 below where it was before the tap, so a small
        // backward step would not pass; playback must have restarted.
        assertTrue(preview.getCurrentPosition() < position - 1000);

        // 16:9 chosen in the settings dialog lays the preview out anew; the display reports the new size.
        activity.findViewById(R.id.btnTune).performClick();
        // The dialog fragment is added asynchronously, so the test waits until one with the tag
        // "tune" exists.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tune") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tune");
        dialog.getDialog().findViewById(R.id.rbLarge).performClick();
        dialog.dismiss();
        // Waits for a 16:9 layout using integer maths, for example a width of 640 gives 640*9/16 =
        // 360, which the height must equal.
        idleUntil(() -> preview.getWidth() * 9 / 16 == preview.getHeight());
        TextureView texture = (TextureView) preview.getChildAt(0);
        // The test itself tells the texture's listener the new size, with the texture's laid-out
        // width and height, which is the step that starts the reload checked below.
        texture.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surface, texture.getWidth(), texture.getHeight());
        assertEquals("large", activity.sxDirectorInput.parameters.aspect_ratio);
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleUntil(() -> progress.getVisibility() == View.GONE);
    }
}
