/*
 * Bundles a project with render parameters and a runtime environment so it can be passed between
 * Android components as a Parcelable or turned into JSON with Gson. The project, parameters and
 * environment are written to a parcel in that order and read back in the same order. The
 * environment's fields are filled from SXAndroidBridge, so a bridge that has not been initialized
 * stops construction. After parsing JSON, fromJson always rebuilds the environment from the
 * current bridge paths.
 */
package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

public class SXDirectorInput<T extends SXProject> implements Parcelable {

    public static final String ASPECT_RATIO_16_9 = "large";
    public static final String ASPECT_RATIO_1_1 = "square";

    /**
     * Source retention only: the annotation marks which strings aspect_ratio should hold but does
     * nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectRatio {}

    public T project;
    public Parameters parameters = new Parameters();
    public Environment environment = new Environment();

    /**
     * Device-side settings sent with every input; its package-private fields are still included by
     * Gson in toJson output.
     */
    public static class Environment implements Parcelable {
        String platform = "android";
        String cache_path;
        String fonts_dir;
        String bundle_path;
        String device = "high_end";
        boolean debug = false;

        /**
         * Calls checkInitialization before reading the bridge paths, so the bridge must be set up
         * before any input or environment is created.
         */
        public Environment() {
            SXAndroidBridge.checkInitialization();
            bundle_path = SXAndroidBridge.BUNDLE_PATH;
            cache_path = SXAndroidBridge.LIB_CACHE_PATH;
            fonts_dir = SXAndroidBridge.FONT_PATH;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later value.
         */
        protected Environment(Parcel in) {
            platform = in.readString();
            cache_path = in.readString();
            fonts_dir = in.readString();
            bundle_path = in.readString();
            device = in.readString();
            // Booleans travel as a single byte, 1 for true and 0 for false.
            debug = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.platform);
            dest.writeString(this.cache_path);
            dest.writeString(this.fonts_dir);
            dest.writeString(this.bundle_path);
            dest.writeString(this.device);
            dest.writeByte((byte) (this.debug ? 1 : 0));
        }

        public static final Creator<Environment> CREATOR = new Creator<Environment>() {
            @Override
            public Environment createFromParcel(Parcel in) {
                return new Environment(in);
            }

            @Override
            public Environment[] newArray(int size) {
                return new Environment[size];
            }
        };
    }

    /**
     * Render settings; the defaults are 30 fps, a 1 by 1 size and the square ratio.
     */
    public static class Parameters implements Parcelable {
        public int framerate = 30;
        public int width = 1;
        public int height = 1;
        public @AspectRatio
        String aspect_ratio = ASPECT_RATIO_1_1;

        public Parameters() {
        }

        protected Parameters(Parcel in) {
            framerate = in.readInt();
            width = in.readInt();
            height = in.readInt();
            aspect_ratio = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any value other than "large", including an unrecognised string, gives the 1:1 pair; for
         * example "large" yields {16, 9}.
         */
        public double[] getRatio() {
            return isLarge() ? new double[] { 16d, 9d } : new double[] { 1d, 1d };
        }

        public boolean isLarge() {
            return aspect_ratio.equals(ASPECT_RATIO_16_9);
        }

        public boolean isSquare() {
            return aspect_ratio.equals(ASPECT_RATIO_1_1);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.framerate);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.aspect_ratio);
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    // Constructors
    public SXDirectorInput(Class<T> ofType) {
        // newInstance needs an accessible no-argument constructor; any failure, checked or not, is
        // rethrown wrapped in a RuntimeException.
        try {
            project = ofType.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SXDirectorInput(T project) {
        this.project = project;
    }

    // Parcelable
    protected SXDirectorInput(Parcel in) {
        // readParcelable builds each object through the CREATOR of the class stored in the parcel,
        // so a subclass such as SXLegendProject comes back as that subclass.
        project = in.readParcelable(SXProject.class.getClassLoader());
        parameters = in.readParcelable(Parameters.class.getClassLoader());
        environment = in.readParcelable(Environment.class.getClassLoader());
    }

    public static final Creator<SXDirectorInput> CREATOR = new Creator<SXDirectorInput>() {
        @Override
        public SXDirectorInput createFromParcel(Parcel in) {
            return new SXDirectorInput(in);
        }

        @Override
        public SXDirectorInput[] newArray(int size) {
            return new SXDirectorInput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * The type passed in decides which project class Gson creates, so it should name the concrete
     * SXDirectorInput parameterization.
     */
    public static <E extends SXProject> SXDirectorInput<E> fromJson(String json, Type type) {
        final SXDirectorInput<E> input = new Gson().fromJson(json, type);
        // Any environment in the JSON is discarded and replaced with the paths of the current
        // process, which also requires the bridge to be initialized.
        input.environment = new Environment();
        return input;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(project, flags);
        dest.writeParcelable(parameters, flags);
        dest.writeParcelable(environment, flags);
    }
}
