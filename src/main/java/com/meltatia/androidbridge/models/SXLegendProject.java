/*
 * Extends the base project with a legend colour name and an effect number, and keeps the project
 * content down to a single video part that holds the media path and the legend text. The three
 * setup methods replace that part with a new one of type Video, Image or Text, reading the current
 * text first and writing it back afterwards so switching media does not lose it. Copies are made
 * by writing the object to a Parcel and reading it back, and the parcel fields follow the base
 * class fields in a fixed order.
 */
package com.meltatia.androidbridge.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class SXLegendProject extends SXProject {

    public String color = "darkgray";
    public int effect = 0;

    public static final int MAX_EFFECTS = 22;

    public SXLegendProject() {
        // app_name is inherited from SXProject; each legend project starts with the value
        // "legend".
        app_name = "legend";
    }

    SXLegendProject(Parcel in) {
        // The base class reads its fields first; color and effect must follow in the same order
        // writeToParcel uses.
        super(in);
        color = in.readString();
        effect = in.readInt();
    }

    /**
     * Deep copy through a parcel: writeValue records the class along with the data, so readValue
     * finds this class's CREATOR and builds a separate object.
     */
    public SXLegendProject copy() {
        Parcel p = Parcel.obtain();
        p.writeValue(this);
        // Rewinds to the start; without it readValue would begin reading after the data just
        // written.
        p.setDataPosition(0);
        SXLegendProject copy = (SXLegendProject) p.readValue(SXLegendProject.class.getClassLoader());
        p.recycle();
        return copy;
    }

    public void randomizeEffect() {
        // nextInt is exclusive at the top, so the result lies in 0..MAX_EFFECTS-1. With
        // MAX_EFFECTS = 22, that is 0..21.
        effect = new Random().nextInt(MAX_EFFECTS);
    }

    public void randomizeColor() {
        // Stores only the name, picked from the 20 entries of COLORS, so the index is 0..19.
        color = COLORS[new Random().nextInt(COLORS.length)].name;
    }

    public void setupLegendForVideo(String videoPath) {
        // Read before setVideoPartNode replaces the part list, because the new part starts without
        // text.
        String legendText = getLegendText();
        setVideoPartNode("Video", videoPath);
        setLegendText(legendText);
    }

    public void setupLegendForImage(String imagePath) {
        String legendText = getLegendText();
        setVideoPartNode("Image", imagePath);
        setLegendText(legendText);
    }

    public void setupLegendForText() {
        // The text is carried over as in the video and image setups; an empty project has none.
        String legendText = getLegendText();
        setVideoPartNode("Text", null);
        if (legendText != null) {
            setLegendText(legendText);
        }
    }

    /**
     * Always replaces the whole list with a one-element list, dropping any earlier parts.
     */
    private void setVideoPartNode(String type, String path) {
        ProjectContent.VideoPart part = new ProjectContent.VideoPart();
        part.type = type;
        part.url = path;

        ArrayList<ProjectContent.VideoPart> videoParts = new ArrayList<>();
        videoParts.add(part);
        getProjectContent().videoParts = videoParts;
    }

    public String getMediaFilePath() {
        ProjectContent content = getProjectContent();
        // Returns null when there are no parts; after setupLegendForText the first part's url is
        // also null.
        return content.videoParts.size() == 0 ? null : content.videoParts.get(0).url;
    }

    public void setLegendText(String legendText) {
        ProjectContent content = getProjectContent();
        // With an empty list a Text part is created first so that get(0) has an element;
        // getLegendText then returns null, so setupLegendForText does not call back into here.
        if (content.videoParts.size() == 0) {
            setupLegendForText();
        }
        content.videoParts.get(0).setText(legendText);
    }

    public String getLegendText() {
        ProjectContent content = getProjectContent();
        // Null when no part exists; otherwise the first part's text, even if that part's type is
        // Video or Image.
        return getProjectContent().videoParts.size() == 0 ? null : content.videoParts.get(0).getText();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(color);
        dest.writeInt(effect);
    }

    public static final Creator<SXLegendProject> CREATOR = new Creator<SXLegendProject>() {
        @Override
        public SXLegendProject createFromParcel(Parcel in) {
            return new SXLegendProject(in);
        }

        @Override
        public SXLegendProject[] newArray(int size) {
            return new SXLegendProject[size];
        }
    };

    /**
     * One palette entry: a name stored in the project's color field plus the font and background
     * colours used with it.
     */
    public static class LegendColor {
        public String name;
        public int fontColor;
        public int bgColor;

        public LegendColor(String name, int fontColor, int bgColor) {
            this.name = name;
            this.fontColor = fontColor;
            this.bgColor = bgColor;
        }

        /**
         * Returns just the name, so the entry prints as its key.
         */
        @Override public String toString() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LegendColor that = (LegendColor) o;

            // Two entries are equal when their names are equal, with two null names counting as
            // equal; the colour values are ignored.
            return !(name != null ? !name.equals(that.name) : that.name != null);

        }
    }

    /**
     * The palette randomizeColor chooses from; entries are picked by position.
     */
    public static final LegendColor[] COLORS = new LegendColor[] {
            new LegendColor("messenger", Color.parseColor("#FF252525"), Color.WHITE),
            new LegendColor("darkgray", Color.WHITE, Color.parseColor("#FF212121")),
            new LegendColor("offwhite", Color.parseColor("#FFFF33AD"), Color.parseColor("#FFEAE8D2")),
            new LegendColor("mustard", Color.BLACK, Color.parseColor("#FFF7DE5F")),
            new LegendColor("purple", Color.parseColor("#FFF7DE5F"), Color.parseColor("#FF741EDD")),
            new LegendColor("pink", Color.BLACK, Color.parseColor("#FFFF33AD")),
            new LegendColor("bluesky", Color.WHITE, Color.parseColor("#FF10B3F9")),
            new LegendColor("white", Color.BLACK, Color.WHITE),
            new LegendColor("redpeach", Color.WHITE, Color.parseColor("#FFFA424D")),
            new LegendColor("gray", Color.parseColor("#FFF7DE5F"), Color.parseColor("#FF333333")),
            new LegendColor("sand", Color.parseColor("#FF1E283D"), Color.parseColor("#FFD9BFA0")),
            new LegendColor("green", Color.BLACK, Color.parseColor("#FF06E59B")),
            new LegendColor("orange", Color.WHITE, Color.parseColor("#FFFF6847")),
            new LegendColor("blue", Color.WHITE, Color.parseColor("#FF003FE0")),
            new LegendColor("red", Color.WHITE, Color.parseColor("#FFE82C42")),
            new LegendColor("lightgray", Color.parseColor("#FFF2EEE7"), Color.parseColor("#FF565157")),
            new LegendColor("beige", Color.parseColor("#FF2B1A11"), Color.parseColor("#FFF5EABF")),
            new LegendColor("seagreen", Color.parseColor("#FFF5EABF"), Color.parseColor("#FF09CEB6")),
            new LegendColor("white", Color.BLACK, Color.WHITE),
            new LegendColor("midgray", Color.WHITE, Color.parseColor("#FF333333")),
    };
}
