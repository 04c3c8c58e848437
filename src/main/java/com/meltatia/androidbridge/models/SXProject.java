/*
 * Models a media project as a tree that can be sent as a Parcel or turned into Gson JSON: an
 * SXProject holds one ProjectContent, which holds ordered VideoPart entries (video, image or text
 * clips) and AudioPart entries. Callers build content through ProjectContent's add and set
 * methods, then either convert the whole tree to JSON with toJson or pass it between Android
 * components as a Parcel. Each Parcelable class writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order. Nested objects are handled by their own CREATOR,
 * so any added field must be written and read at the same position. hasAudio inspects volumes
 * across both lists.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SXProject implements Parcelable
{
    /**
     * Values for VideoPart.type; isVideo, isImage and isText compare against these exact strings,
     * so setText and getText only act on parts whose type is one of the three.
     */
    public static final String MEDIA_TYPE_VIDEO = "Video";
    public static final String MEDIA_TYPE_IMAGE = "Image";
    public static final String MEDIA_TYPE_TEXT  = "Text";

    /**
     * Marks String parameters meant to hold one of the MEDIA_TYPE constants; with SOURCE retention
     * it is dropped after compilation and enforces nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType
    {
    }

    public String app_name;
    /**
     * Taken from the device locale when the object is built, for example "en" for an English
     * locale; a Parcel round trip restores the sender's value instead.
     */
    public String language = Locale.getDefault()
                                   .getLanguage();
    /**
     * Random int chosen per instance; parceling carries it over, so a copy keeps the same seed.
     */
    public int seed = new Random().nextInt();
    /**
     * Starts with one element, which getProjectContent reads at index 0; Gson emits the field as a
     * one-element JSON array under the name content.
     */
    private ProjectContent[] content = new ProjectContent[]{new ProjectContent()};


    /**
     * Gson serializes instance fields including this private array, while the static constants and
     * CREATOR are skipped; the nested lists appear under their SerializedName keys such as video
     * and audio.
     */
    public String toJson()
    {
        return new Gson().toJson(this);
    }


    public SXProject()
    {
    }


    @SuppressWarnings("WeakerAccess")
    protected SXProject(Parcel in)
    {
        // Order must match writeToParcel: the content array first, then seed, language and
        // app_name; SXReplayProject reads its own fields after these.
        content = in.createTypedArray(ProjectContent.CREATOR);
        seed = in.readInt();
        language = in.readString();
        app_name = in.readString();
    }

    public static final Parcelable.Creator<SXProject> CREATOR = new Parcelable.Creator<SXProject>()
    {
        @Override
        public SXProject createFromParcel(Parcel source)
        {
            return new SXProject(source);
        }


        @Override
        public SXProject[] newArray(int size)
        {
            return new SXProject[size];
        }
    };


    /**
     * Returns the first content entry; callers in this document mutate its lists directly rather
     * than replacing it.
     */
    public ProjectContent getProjectContent()
    {
        return content[0];
    }


    public static class ProjectContent implements Parcelable
    {
        @SerializedName("video")
        public List<VideoPart> videoParts = new ArrayList<>();
        @SerializedName("audio")
        public List<AudioPart> audioParts = new ArrayList<>();


        public ProjectContent()
        {
        }

        /**
         * The list fields are already initialized before this body runs, so readTypedList fills
         * those empty lists in the order video then audio, matching writeToParcel.
         */
        ProjectContent(Parcel in)
        {
            in.readTypedList(videoParts, VideoPart.CREATOR);
            in.readTypedList(audioParts, AudioPart.CREATOR);
        }


        @Override
        public int describeContents()
        {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeTypedList(videoParts);
            dest.writeTypedList(audioParts);
        }

        public static final Parcelable.Creator<ProjectContent> CREATOR = new Parcelable.Creator<ProjectContent>()
        {
            @Override
            public ProjectContent createFromParcel(Parcel source)
            {
                return new ProjectContent(source);
            }


            @Override
            public ProjectContent[] newArray(int size)
            {
                return new ProjectContent[size];
            }
        };


        /**
         * Inserts at index when it lies in 0..size, otherwise appends; with three parts, index 3
         * adds at the end just like index -1 or 7, while index 1 shifts the old second and third
         * parts down. A non-null text is routed by the part's type in VideoPart's constructor.
         */
        public void addVideoPart(int index, String url, @MediaType String type, String text)
        {
            VideoPart videoPart = new VideoPart(url, text, type);
            if (index > -1 && index <= videoParts.size())
                videoParts.add(index, videoPart);
            else
                videoParts.add(videoPart);

        }


        /**
         * Overwrites volume on every video part; audio parts keep their own volume.
         */
        public void setAssetsVolume(float volume)
        {
            for (int i = 0, n = videoParts.size(); i < n; i++)
            {
                videoParts.get(i).volume = volume;
            }
        }


        /**
         * Linear scan comparing each part's url with equals; parts with a null url, such as title
         * parts, are skipped, and the first match returns true.
         */
        public boolean containsPath(String path)
        {
            for (int i = 0, n = videoParts.size(); i < n; i++)
            {
                VideoPart videoPart = videoParts.get(i);
                if (videoPart.url != null && videoPart.url.equals(path))
                    return true;
            }
            return false;
        }


        /**
         * Appends at the end; volume stays at the AudioPart default of 100, which is enough for
         * hasAudio to report true.
         */
        public void addAudioPart(String uid, String url, String metas_path, String name, float duration)
        {
            AudioPart audioPart = new AudioPart(uid, url, metas_path, name, duration);
            audioParts.add(audioPart);
        }


        public static class AudioPart implements Parcelable
        {
            public String unique_id;
            public String name;
            public float len;
            /**
             * Default 100, unlike VideoPart, whose volume starts at 0.
             */
            public float volume = 100;
            public float skip = 0;
            public String type = "AudioAddon";
            public String url;
            public String metas_path;


            public AudioPart()
            {
            }

            AudioPart(Parcel in)
            {
                // Read order follows writeToParcel, not the field declaration order: unique_id,
                // url, metas_path, volume, skip, type, name, len.
                unique_id = in.readString();
                url = in.readString();
                metas_path = in.readString();
                volume = in.readFloat();
                skip = in.readFloat();
                type = in.readString();
                name = in.readString();
                len = in.readFloat();
            }


            /**
             * duration is stored in len; volume, skip and type keep their field defaults.
             */
            public AudioPart(String unique_id, String url, String metas_path, String name, float duration)
            {
                this.unique_id = unique_id;
                this.url = url;
                this.metas_path = metas_path;
                this.name = name;
                this.len = duration;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(unique_id);
                dest.writeString(url);
                dest.writeString(metas_path);
                dest.writeFloat(volume);
                dest.writeFloat(skip);
                dest.writeString(type);
                dest.writeString(name);
                dest.writeFloat(len);

            }


            @Override
            public int describeContents()
            {
                return 0;
            }

            public static final Parcelable.Creator<AudioPart> CREATOR = new Parcelable.Creator<AudioPart>()
            {
                @Override
                public AudioPart createFromParcel(Parcel source)
                {
                    return new AudioPart(source);
                }


                @Override
                public AudioPart[] newArray(int size)
                {
                    return new AudioPart[size];
                }
            };
        }


        public static class VideoPart implements Parcelable
        {
            public String uid;
            public String url;
            public String text;
            /**
             * Boxed Double defaulting to -1.0; writeToParcel unboxes it through writeDouble.
             */
            public Double duration = -1.0;
            public Double skip = -1.0;
            public boolean spotlight = false;
            public float volume = 0;
            public Addons addons;
            public String type;
            /**
             * Two values, both -1 by default; parceled whole with writeDoubleArray and recreated
             * with createDoubleArray.
             */
            public double[] poi = new double[]{-1, -1};
            public boolean trim_lock = false;

            protected VideoPart(Parcel in)
            {
                uid = in.readString();
                url = in.readString();
                text = in.readString();
                duration = in.readDouble();
                skip = in.readDouble();
                // Booleans travel as a single byte, nonzero meaning true.
                spotlight = in.readByte() != 0;
                volume = in.readFloat();
                // The class loader lets the Parcel locate Addons and build it through its CREATOR.
                addons = in.readParcelable(Addons.class.getClassLoader());
                type = in.readString();
                poi = in.createDoubleArray();
                trim_lock = in.readByte() != 0;
            }

            public VideoPart()
            {
            }

            /**
             * type is assigned before setText because setText chooses where the text goes by
             * checking type; a null text leaves both text and addons null.
             */
            public VideoPart(String url, String text, String type)
            {
                this.url = url;
                this.type = type;
                if (text != null)
                    this.setText(text);
            }


            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(uid);
                dest.writeString(url);
                dest.writeString(text);
                dest.writeDouble(duration);
                dest.writeDouble(skip);
                dest.writeByte((byte) (spotlight ? 1 : 0));
                dest.writeFloat(volume);
                // addons is null for text parts and for parts without text; writeParcelable
                // records that so readParcelable restores null.
                dest.writeParcelable(addons, flags);
                dest.writeString(type);
                dest.writeDoubleArray(poi);
                dest.writeByte((byte) (trim_lock ? 1 : 0));
            }


            @Override
            public int describeContents()
            {
                return 0;
            }

            public static final Parcelable.Creator<VideoPart> CREATOR = new Parcelable.Creator<VideoPart>()
            {
                @Override
                public VideoPart createFromParcel(Parcel source)
                {
                    return new VideoPart(source);
                }


                @Override
                public VideoPart[] newArray(int size)
                {
                    return new VideoPart[size];
                }
            };


            /**
             * Empty text clears both text holders. For image or video parts the text goes into a
             * new Addons holding one TextAddon, replacing any earlier addons, and the plain text
             * field is nulled; for text parts it is the reverse. Any other type leaves the part
             * unchanged. Example: setText("Hi") on an Image part gives addons.textAddons =
             * [TextAddon("Hi")] and text = null.
             */
            public void setText(String text)
            {
                if (text.isEmpty())
                    clearText();
                else if (isImage() || isVideo())
                {
                    this.addons = new Addons(text);
                    this.text = null;
                } else if (isText())
                {
                    this.text = text;
                    this.addons = null;
                }
            }


            /**
             * Reads from whichever holder setText used: the first TextAddon for image or video
             * parts, or the text field for text parts, otherwise null; an image part with no
             * addons also yields null.
             */
            public String getText()
            {
                if ((isImage() || isVideo()) && addons != null && !addons.textAddons.isEmpty())
                {
                    return addons.textAddons.get(0).text;
                } else if (isText())
                {
                    return text;
                }
                return null;
            }


            public void clearText()
            {
                addons = null;
                text = null;
            }

            /**
             * Calls equals on type, so type must already be set; parts built through the
             * three-argument constructor get it from the caller.
             */
            public boolean isVideo()
            {
                return type.equals(SXProject.MEDIA_TYPE_VIDEO);
            }


            public boolean isImage()
            {
                return type.equals(SXProject.MEDIA_TYPE_IMAGE);
            }


            public boolean isText()
            {
                return type.equals(SXProject.MEDIA_TYPE_TEXT);
            }


            public static class Addons implements Parcelable
            {
                /**
                 * Serialized under the JSON key text; setText creates it with exactly one entry.
                 */
                @SerializedName("text")
                public ArrayList<TextAddon> textAddons = new ArrayList<>();


                public Addons(String text)
                {
                    TextAddon item = new TextAddon(text);
                    textAddons.add(item);
                }


                private Addons(Parcel in)
                {
                    // Fills the already initialized list, matching the single writeTypedList in
                    // writeToParcel.
                    in.readTypedList(textAddons, TextAddon.CREATOR);
                }

                @Override
                public void writeToParcel(Parcel dest, int flags)
                {
                    dest.writeTypedList(textAddons);
                }


                @Override
                public int describeContents()
                {
                    return 0;
                }

                public static final Parcelable.Creator<Addons> CREATOR = new Parcelable.Creator<Addons>()
                {
                    public Addons createFromParcel(Parcel source)
                    {
                        return new Addons(source);
                    }


                    public Addons[] newArray(int size)
                    {
                        return new Addons[size];
                    }
                };


                public static class TextAddon implements Parcelable
                {
                    /**
                     * Fixed tag carried into JSON and the Parcel alongside the text.
                     */
                    public String type = "TextAddon";
                    public String text;


                    public TextAddon(String text)
                    {
                        this.text = text;
                    }


                    private TextAddon(Parcel in)
                    {
                        // Reads text then type, the same order writeToParcel uses.
                        text = in.readString();
                        type = in.readString();
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags)
                    {
                        dest.writeString(text);
                        dest.writeString(type);
                    }


                    @Override
                    public int describeContents()
                    {
                        return 0;
                    }

                    public static final Parcelable.Creator<TextAddon> CREATOR = new Parcelable.Creator<TextAddon>()
                    {
                        @Override
                        public TextAddon createFromParcel(Parcel source)
                        {
                            return new TextAddon(source);
                        }


                        @Override
                        public TextAddon[] newArray(int size)
                        {
                            return new TextAddon[size];
                        }
                    };
                }
            }
        }
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the content array first so the Parcel constructor can read it back first;
        // subclasses append their fields after this call.
        dest.writeTypedArray(this.content, 0);
        dest.writeInt(this.seed);
        dest.writeString(this.language);
        dest.writeString(this.app_name);
    }


    /**
     * Returns true as soon as any audio part or any video part has volume above 0. With default
     * volumes, one added audio part (100) is enough, while video parts (0) count only after
     * setAssetsVolume raises them. Empty lists give false.
     */
    public boolean hasAudio()
    {
        boolean ret = false;
        ProjectContent projectContent = getProjectContent();
        for (int i = 0, n = projectContent.audioParts.size(); i < n; i++)
        {
            if (projectContent.audioParts.get(i)
                                         .volume > 0)
                return true;
        }
        for (int i = 0, n = projectContent.videoParts.size(); i < n; i++)
        {
            if (projectContent.videoParts.get(i).volume > 0)
                return true;
        }
        return ret;
    }
}
