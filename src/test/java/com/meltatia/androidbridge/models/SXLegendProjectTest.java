/*
 * Walks one SXLegendProject from plain text through image, image, video and back to text. After
 * each switch it checks the first part's type and media path and that the legend text is
 * unchanged.
 */
package com.meltatia.androidbridge.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Switching the legend's part keeps its text: the screens rely on it when media changes. */
public class SXLegendProjectTest {

    @Test
    public void partSwitchingKeepsTheText() {
        SXLegendProject project = new SXLegendProject();
        project.setLegendText("Hello there");
        // With only text set, the first part is a text part and there is no media path.
        assertTrue(project.getProjectContent().videoParts.get(0).isText());
        assertNull(project.getMediaFilePath());

        project.setupLegendForImage("/cache/a.jpg");
        assertPart(project, "/cache/a.jpg", SXProject.MEDIA_TYPE_IMAGE);

        // Switching from image to image replaces the path rather than adding a part, since
        // assertPart requires exactly one part.
        project.setupLegendForImage("/cache/b.jpg");
        assertPart(project, "/cache/b.jpg", SXProject.MEDIA_TYPE_IMAGE);

        project.setupLegendForVideo("/cache/c.mp4");
        assertPart(project, "/cache/c.mp4", SXProject.MEDIA_TYPE_VIDEO);

        // Back on text, the part is a text part again with no media path, and the same text is
        // returned.
        project.setupLegendForText();
        assertTrue(project.getProjectContent().videoParts.get(0).isText());
        assertNull(project.getMediaFilePath());
        assertEquals("Hello there", project.getLegendText());
    }

    /**
     * Asserts exactly one part, of the given type and path, with the legend text still returned by
     * getLegendText.
     */
    private static void assertPart(SXLegendProject project, String path, String type) {
        assertEquals(1, project.getProjectContent().videoParts.size());
        SXProject.ProjectContent.VideoPart part = project.getProjectContent().videoParts.get(0);
        assertEquals(type, part.type);
        assertEquals(path, project.getMediaFilePath());
        // Over media the text travels as a text addon.
        assertNull(part.text);
        assertEquals("Hello there", part.addons.textAddons.get(0).text);
        assertEquals("Hello there", project.getLegendText());
    }
}
