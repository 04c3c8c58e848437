/*
 * Checks SXPreview's time arithmetic over assetTimes, each asset's end time in seconds, and how
 * seeking to an asset sets the position and index.
 */
package com.meltatia.androidbridge.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SXPreviewAssetTimesTest {

    @Test
    public void assetTimesGiveStartsOffsetsIndexAndDuration() {
        SXPreview preview = new SXPreview(RuntimeEnvironment.getApplication());
        // Before the engine answers, a seek to an asset waits as the current index.
        preview.seekToAsset(2, true);
        assertEquals(2, preview.getCurrentAssetIndex());

        // Asset 0 spans 0–4 s, asset 1 spans 4–5 s and asset 2 spans 5–10 s. The last entry gives
        // the 10,000 ms duration.
        preview.assetTimes = new double[]{4, 5, 10};
        assertEquals(10000, preview.getDuration());
        assertEquals(0, preview.getTimeForAsset(0, true), 0);
        // With false the time falls inside the asset: 1 s into asset 0, 0.5 s into the one-second
        // asset 1, and 1 s into asset 2.
        assertEquals(1, preview.getTimeForAsset(0, false), 0);
        assertEquals(4, preview.getTimeForAsset(1, true), 0);
        assertEquals(4.5, preview.getTimeForAsset(1, false), 0);
        assertEquals(6, preview.getTimeForAsset(2, false), 0);

        preview.seekToAsset(1, false);
        // Positions are in milliseconds, so 4.5 s becomes 4500.
        assertEquals(4500, preview.getCurrentPosition());
        assertEquals(1, preview.getCurrentAssetIndex());
        // Index 3 is past the three assets, so the position does not change.
        preview.seekToAsset(3, true);
        assertEquals(4500, preview.getCurrentPosition());
        // 9999 ms lies within asset 2's 5–10 s span.
        preview.seekTo(9999);
        assertEquals(2, preview.getCurrentAssetIndex());
    }
}
