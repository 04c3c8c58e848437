/*
 * Specializes SXProject with the name replay and extra style settings. It adds convenience methods
 * that forward to the single ProjectContent to add, insert, find and clear image, video, title and
 * audio parts. Its Parcel form is the SXProject fields followed by its own eight fields, so both
 * the Parcel constructor and writeToParcel call super first to keep the two sides aligned.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meltatia.androidbridge.models.SXProject.ProjectContent.AudioPart;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SXReplayProject extends SXProject
{
    /**
     * Tags String values meant to be one of the PACE constants; SOURCE retention means no run-time
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pace
    {
    }

    public static final String PACE_SUPERSLOW = "superslow";
    public static final String PACE_SLOW      = "slow";
    public static final String PACE_NORMAL    = "normal";
    public static final String PACE_FAST      = "fast";
    public static final String PACE_SUPERFAST = "superfast";

    public int filter_variation               = 0;
    public int graphic_variation              = 0;
    public int text_variation                 = 0;
    public float target_duration              = -1f;
    public String trim_mode                   = "";
    public String pace                        = PACE_NORMAL;
    /**
     * Stored in JSON under the key theme rather than style.
     */
    @SerializedName("theme")
    public String style                       = "";
    public boolean branding                   = true;

    public SXReplayProject()
    {
        // Overrides the unset app_name from SXProject; the other inherited fields keep their
        // defaults, including a fresh random seed and the device language.
        app_name = "replay";
    }


    @SuppressWarnings("WeakerAccess")
    SXReplayProject(Parcel in)
    {
        // super consumes content, seed, language and app_name first; the reads below must then
        // follow the exact order of writeToParcel.
        super(in);
        filter_variation = in.readInt();
        graphic_variation = in.readInt();
        text_variation = in.readInt();
        target_duration = in.readFloat();
        trim_mode = in.readString();
        pace = in.readString();
        style = in.readString();
        branding = in.readByte() != 0;
    }

    /**
     * Index -1 makes addVideoPart append.
     */
    public void addImageAsset(String url, String text)
    {
        insertImageAsset(-1, url, text);
    }


    /**
     * An index within 0..size inserts there and anything else appends; a non-empty text becomes a
     * TextAddon on the new image part.
     */
    public void insertImageAsset(int index, String url, String text)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.addVideoPart(index, url, SXProject.MEDIA_TYPE_IMAGE, text);
    }


    public void addVideoAsset(String url, String text)
    {
        insertVideoAsset(-1, url, text);
    }


    public void insertVideoAsset(int index, String url, String text)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.addVideoPart(index, url, SXProject.MEDIA_TYPE_VIDEO, text);
    }


    public void setAssetsVolume(float volume)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.setAssetsVolume(volume);
    }


    /**
     * Title parts carry no url, so containAsset never matches them; the text ends up in the part's
     * text field because its type is Text.
     */
    public void addTitle(String text)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.addVideoPart(-1, null, SXProject.MEDIA_TYPE_TEXT, text);
    }


    public void insertTitlePart(int index, String text)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.addVideoPart(index, null, SXProject.MEDIA_TYPE_TEXT, text);
    }


    /**
     * Matches only on exact url equality against parts in the video list.
     */
    public boolean containAsset(String path)
    {
        ProjectContent projectContent = getProjectContent();
        return projectContent.containsPath(path);
    }


    /**
     * Removes image, video and title parts alike, since all of them live in videoParts; audio
     * parts remain until clearAudio.
     */
    public void clearAssets()
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.videoParts.clear();
    }


    public void addAudioAsset(String uid, String url, String metas_path, String name, float duration)
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.addAudioPart(uid, url, metas_path, name, duration);
    }


    /**
     * Returns the first audio part only, or null when none were added.
     */
    public AudioPart getAudioAsset()
    {
        ProjectContent projectContent = getProjectContent();
        List<AudioPart> audioParts = projectContent.audioParts;
        if (!audioParts.isEmpty())
            return audioParts.get(0);

        return null;
    }


    public void clearAudio()
    {
        ProjectContent projectContent = getProjectContent();
        projectContent.audioParts.clear();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parent fields go first to mirror the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.filter_variation);
        dest.writeInt(this.graphic_variation);
        dest.writeInt(this.text_variation);
        dest.writeFloat(this.target_duration);
        dest.writeString(this.trim_mode);
        dest.writeString(this.pace);
        dest.writeString(this.style);
        // Written as 1 or 0 and read back with nonzero meaning true.
        dest.writeByte(this.branding ? (byte) 1 : (byte) 0);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Shadows SXProject.CREATOR so unparceling through this class runs the constructor that also
     * reads the replay fields.
     */
    public static final Parcelable.Creator<SXReplayProject> CREATOR = new Parcelable.Creator<SXReplayProject>()
    {
        @Override
        public SXReplayProject createFromParcel(Parcel source)
        {
            return new SXReplayProject(source);
        }


        @Override
        public SXReplayProject[] newArray(int size)
        {
            return new SXReplayProject[size];
        }
    };
}
