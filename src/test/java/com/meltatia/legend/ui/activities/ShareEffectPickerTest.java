/*
 * Checks the effect picker on the share screen. It starts ShareActivity with a "Hello" legend and
 * waits until the picker RecyclerView has laid out items. It then checks that the adapter holds
 * one item per Effects.marketMap entry and that the adapter's current marketing name is the first
 * sorted one. Each laid-out item must be running its AnimationDrawable, and the share and save
 * buttons must be enabled.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatia.legend.datas.Effects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class ShareEffectPickerTest {

    @Test
    public void thePickerShowsTheInstalledEffectsEachWithItsAnimationAndTheControlsEnable() throws Exception {
        ShareActivity activity = startShareActivity(legend("Hello")).get();
        final RecyclerView picker = activity.findViewById(R.id.rvEffectPicker);
        // Without this wait the child count could still be 0, and the loop below would check
        // nothing.
        idleUntil(() -> picker.getChildCount() > 0);

        assertEquals(Effects.marketMap.size(), picker.getAdapter().getItemCount());
        // The names come sorted from the bundle: "bars" first, shown as "Dash".
        assertEquals("Dash", activity.effectPickerAdapter.getCurrentMarketingEffectName());
        // getChildCount counts only the item views laid out on screen, so items scrolled out of
        // view are not checked here.
        for (int i = 0; i < picker.getChildCount(); i++) {
            // The cast throws ClassCastException if an item's background is not an
            // AnimationDrawable, and that fails the test too.
            AnimationDrawable animation = (AnimationDrawable) picker.getChildAt(i)
                    .findViewById(R.id.ivEffectAnim).getBackground();
            assertTrue(animation.isRunning());
        }
        assertTrue(activity.findViewById(R.id.btnShare).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSaveToFile).isEnabled());
    }
}
