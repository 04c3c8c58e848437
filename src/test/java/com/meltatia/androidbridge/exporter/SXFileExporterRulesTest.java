/*
 * Checks what the SXFileExporter constructor does with each input. The quality becomes the project
 * height, the aspect ratio fixes the width, and the private bitrate field follows the height. It
 * also checks that a png format, a gif with quality 0, and a null listener are each refused with a
 * RuntimeException.
 */
package com.meltatia.androidbridge.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SXFileExporterRulesTest {

    private static SXDirectorInput<SXLegendProject> input(String ratio) {
        SXDirectorInput<SXLegendProject> input = new SXDirectorInput<>(SXLegendProject.class);
        input.parameters.aspect_ratio = ratio;
        return input;
    }

    @Test
    public void sizeFollowsQualityAndRatioAndBitrateFollowsHeight() {
        // Columns are ratio, quality, expected width and expected bitrate. In every row the
        // bitrate is the height times 7812.5: 512 gives 4,000,000, and 720 gives 5,625,000.
        Object[][] cases = {
                {"square", 512, 512, 4000000},
                {"large", 360, 640, 2812500},
                {"large", 720, 1280, 5625000},
                {"large", 1080, 1920, 8437500},
        };
        for (Object[] c : cases) {
            SXDirectorInput<SXLegendProject> input = input((String) c[0]);
            SXFileExporter exporter = new SXFileExporter(input, "mp4", (int) c[1], "/x.mp4",
                    new SXFileExporter.Listener.EmptyListener());
            assertEquals(c[2], input.parameters.width);
            assertEquals(c[1], input.parameters.height);
            // bitrate has no getter, so the test reads it by reflection.
            assertEquals(c[3], ReflectionHelpers.getField(exporter, "bitrate"));
        }
        SXFileExporter.Listener listener = new SXFileExporter.Listener.EmptyListener();
        // Each row is format, quality and listener; every combination has to throw.
        Object[][] refused = {{"png", 512, listener}, {"gif", 0, listener}, {"gif", 512, null}};
        for (Object[] r : refused) {
            try {
                // Any RuntimeException counts as a refusal. Reaching fail() means the input was
                // accepted.
                new SXFileExporter(input("square"), (String) r[0], (int) r[1], "/x.gif", (SXFileExporter.Listener) r[2]);
                fail("accepted " + r[0] + " " + r[1]);
            } catch (RuntimeException expected) {
            }
        }
    }
}
