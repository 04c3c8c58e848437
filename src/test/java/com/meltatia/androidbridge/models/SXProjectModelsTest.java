/*
 * Checks SXDirectorInput wrapping an SXReplayProject through two serialisations, Gson JSON and
 * Android Parcel, plus the replay project's asset list operations. The JSON test reads the raw
 * tree to confirm the key names written, then edits the environment paths and parses back to show
 * fromJson overwrites them with the bridge's own. The parcel test checks that the project returns
 * as the same subclass with its fields, and that SXLegendProject.copy does not share text with the
 * original. The asset test traces insert indices, volume rules and clearing.
 */
package com.meltatia.androidbridge.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXProject.ProjectContent.VideoPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SXProjectModelsTest {

    /**
     * Builds a project with an image part carrying text, a title part and one audio asset. It sets
     * style, branding and target_duration to distinctive values so each round trip can show they
     * survive.
     */
    private static SXReplayProject replayWithParts() {
        SXReplayProject project = new SXReplayProject();
        project.addImageAsset("/sdcard/a.jpg", "hello");
        project.addTitle("title");
        project.addAudioAsset("u1", "/sdcard/song.m4a", "/sdcard/song.json", "Song", 12.5f);
        project.style = "pop";
        project.branding = false;
        project.target_duration = 9.5f;
        return project;
    }

    @Test
    public void directorInputJson_carriesEngineKeys_andFromJsonRefreshesEnvironment() {
        // LegendApplication has run initLibrary, so the bridge paths are set.
        SXDirectorInput<SXReplayProject> input = new SXDirectorInput<>(replayWithParts());
        input.parameters.aspect_ratio = SXDirectorInput.ASPECT_RATIO_16_9;

        // Parsing the output into a JsonObject checks the written key names, not just that a round
        // trip works.
        JsonObject json = JsonParser.parseString(input.toJson()).getAsJsonObject();
        JsonObject project = json.getAsJsonObject("project");
        JsonObject content = project.getAsJsonArray("content").get(0).getAsJsonObject();
        // Parts appear in the order added: the image first, the title second.
        JsonObject image = content.getAsJsonArray("video").get(0).getAsJsonObject();
        assertEquals("hello", image.getAsJsonObject("addons").getAsJsonArray("text")
                .get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("title", content.getAsJsonArray("video").get(1).getAsJsonObject().get("text").getAsString());
        assertEquals("/sdcard/song.m4a", content.getAsJsonArray("audio").get(0).getAsJsonObject().get("url").getAsString());
        // The model's style field is written under the key theme.
        assertEquals("pop", project.get("theme").getAsString());
        JsonObject env = json.getAsJsonObject("environment");
        assertEquals(SXAndroidBridge.BUNDLE_PATH, env.get("bundle_path").getAsString());
        assertEquals(SXAndroidBridge.LIB_CACHE_PATH, env.get("cache_path").getAsString());
        assertEquals(SXAndroidBridge.FONT_PATH, env.get("fonts_dir").getAsString());

        // Paths written on another install are replaced by this bridge's paths.
        env.addProperty("bundle_path", "/elsewhere/");
        env.addProperty("cache_path", "/elsewhere/cache/");
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build an
        // SXReplayProject for the project field.
        SXDirectorInput<SXReplayProject> back = SXDirectorInput.fromJson(json.toString(),
                new TypeToken<SXDirectorInput<SXReplayProject>>() {}.getType());
        assertEquals(SXAndroidBridge.BUNDLE_PATH, back.environment.bundle_path);
        assertEquals(SXAndroidBridge.LIB_CACHE_PATH, back.environment.cache_path);
        assertEquals("pop", back.project.style);
        // The 16:9 aspect ratio set before writing survives parsing, and isLarge reports true for
        // it.
        assertTrue(back.parameters.isLarge());
        assertEquals("hello", back.project.getProjectContent().videoParts.get(0).getText());
    }

    @Test
    public void parcelRoundTrip_keepsSubclassAndFields_andLegendCopyIsDeep() {
        SXDirectorInput<SXReplayProject> input = new SXDirectorInput<>(replayWithParts());
        input.parameters.width = 480;
        // Reading must start at position 0, so setDataPosition rewinds after writing. recycle
        // returns the parcel to its pool once read.
        Parcel parcel = Parcel.obtain();
        input.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // CREATOR has a wildcard type, yet the cast below succeeds only if the concrete project
        // subclass was carried through the parcel.
        SXDirectorInput<?> back = SXDirectorInput.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        SXReplayProject project = (SXReplayProject) back.project;
        assertEquals("pop", project.style);
        assertFalse(project.branding);
        assertEquals(9.5f, project.target_duration, 0f);
        assertEquals("hello", project.getProjectContent().videoParts.get(0).getText());
        assertEquals("title", project.getProjectContent().videoParts.get(1).getText());
        assertEquals(12.5f, project.getAudioAsset().len, 0f);
        assertEquals(480, back.parameters.width);
        assertEquals(SXAndroidBridge.BUNDLE_PATH, back.environment.bundle_path);

        SXLegendProject legend = new SXLegendProject();
        legend.setLegendText("hi");
        legend.setupLegendForImage("/sdcard/b.jpg");
        legend.color = "pink";
        legend.effect = 7;
        // The copy must not share its text with the original: changing the copy's text afterwards
        // leaves the original's text as it was.
        SXLegendProject copy = legend.copy();
        assertNotSame(legend, copy);
        assertEquals("pink", copy.color);
        assertEquals(7, copy.effect);
        assertEquals("/sdcard/b.jpg", copy.getMediaFilePath());
        assertEquals("hi", copy.getLegendText());
        copy.setLegendText("changed");
        assertEquals("hi", legend.getLegendText());
    }

    @Test
    public void replayAssets_insertAppendAndClear_andHasAudioFollowsVolumes() {
        SXReplayProject project = new SXReplayProject();
        List<VideoPart> parts = project.getProjectContent().videoParts;
        // The list grows as follows: [v1]; image at 0 gives [i0, v1]; title at 2 gives [i0, v1,
        // end]; video at 7 gives [i0, v1, end, v2]; image at -1 gives [i0, v1, end, v2, i1].
        project.addVideoAsset("/v1.mp4", "");
        project.insertImageAsset(0, "/i0.jpg", null);
        project.insertTitlePart(2, "end");          // index == size inserts at the end
        project.insertVideoAsset(7, "/v2.mp4", "x"); // past the end appends
        project.insertImageAsset(-1, "/i1.jpg", "y");
        assertEquals("/i0.jpg", parts.get(0).url);
        assertEquals("/v1.mp4", parts.get(1).url);
        assertEquals(SXProject.MEDIA_TYPE_TEXT, parts.get(2).type);
        assertEquals("/v2.mp4", parts.get(3).url);
        assertEquals("/i1.jpg", parts.get(4).url);
        // v1 was added with empty text and has no addons object, so empty text creates no text
        // addon.
        assertNull(parts.get(1).addons);
        assertTrue(project.containAsset("/v2.mp4"));
        // containAsset compares whole urls, not prefixes, and returns false for null.
        assertFalse(project.containAsset("/v2"));
        assertFalse(project.containAsset(null));

        // Video parts start silent, so only a volume above zero makes them audible.
        assertFalse(project.hasAudio());
        project.setAssetsVolume(0.5f);
        assertTrue(project.hasAudio());
        // The title at index 2 also takes the volume, so setAssetsVolume reaches non-video parts
        // too.
        assertEquals(0.5f, parts.get(2).volume, 0f);
        project.setAssetsVolume(0f);

        assertNull(project.getAudioAsset());
        project.addAudioAsset("a", "/a.m4a", null, "A", 3f);
        project.addAudioAsset("b", "/b.m4a", null, "B", 4f);
        // With two audio assets, getAudioAsset returns the first one added.
        assertEquals("a", project.getAudioAsset().unique_id);
        assertTrue(project.hasAudio());
        project.getAudioAsset().volume = 0;
        // An audio asset counts as audio even at volume zero, unlike the video parts.
        assertTrue(project.hasAudio());

        // Clearing the assets keeps the audio.
        project.clearAssets();
        assertTrue(parts.isEmpty());
        assertEquals("a", project.getAudioAsset().unique_id);
        project.clearAudio();
        assertNull(project.getAudioAsset());
        assertFalse(project.hasAudio());
    }
}
