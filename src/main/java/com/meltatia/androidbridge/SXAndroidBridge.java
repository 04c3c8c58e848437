package com.meltatia.androidbridge;

import android.content.Context;
import android.os.Handler;

import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.utils.LibDataUtils;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SXAndroidBridge {

    public static boolean isInstalled = false;
    public static String LIB_ROOT_PATH;
    public static String LIB_DATA_INSTALL_PATH;
    public static String LIB_CACHE_PATH;
    public static String PYTHON_PATH;
    public static String FONT_PATH;
    public static String BUNDLE_PATH;
    public static final String LIB_DIR_NAME = "libsx_data";
    public static final String CACHE_DIR_NAME = "libsx_cache";
    public static final String DATA_ZIP_NAME = "libsx_data.zip";
    public static final String SHARED_LIBRARY_NAME = "sx-jni";

    /**
     * Created on whichever thread first loads this class, so installation callbacks run on that
     * thread's looper, which must exist.
     */
    final static Handler handler = new Handler();

    /**
     * Holds callbacks weakly, so a callback kept by no one else may be collected and never be
     * notified.
     */
    private static List<WeakReference<InstallationCallback>> installCallbacks = new ArrayList<WeakReference<InstallationCallback>>();

    /**
     * Call `initLibrary` with `INSTALL_INTERNAL` as a value for `storageMode`.
     */
    public static final int INSTALL_INTERNAL = 0;

    /**
     * Call `initLibrary` with `INSTALL_EXTERNAL` as a value for `storageMode`.
     */
    public static final int INSTALL_EXTERNAL = 1;

    /**
     * StorageMode may either be INSTALL_INTERNAL or INSTALL_EXTERNAL.
     * If you select INSTALL_INTERNAL, the library will be installed in the application folder.
     * If you select INSTALL_EXTERNAL, the library will be installed in the SD Card.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallMode {
    }

    static {
        // Dependencies load before sx-jni, so its native symbols resolve when it loads last.
        System.loadLibrary("fribidi");
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avdevice");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary(SHARED_LIBRARY_NAME);
    }

    public interface InstallationCallback {
        void onSXDataInstalled();
    }

    /**
     * Initialize and install the library on `storageMode` (May be SXAndroidBridge.INSTALL_INTERNAL or SXAndroidBridge.INSTALL_EXTERNAL).
     */
    public static void initLibrary(Context context, @InstallMode int storageMode, boolean force) {
        // The application context is used so a caller's Activity is never kept by native code or
        // the install thread.
        Context applicationContext = context.getApplicationContext();
        nativeSetApplicationContext(applicationContext);
        nativeSetLogLevel(2);
        // Paths must be set before the Python path is handed to native code, which reads
        // PYTHON_PATH.
        initLibPathsFromContext(applicationContext, storageMode);
        nativeSetPythonSharedPath(PYTHON_PATH);
        manageLibraryData(applicationContext, force);
    }

    private static native void nativeSetApplicationContext(Context context);

    private static native void nativeSetPythonSharedPath(String path);

    /**
     * Any storageMode other than INSTALL_INTERNAL takes the external branch.
     */
    private static void initLibPathsFromContext(final Context context, int storageMode) {
        String libRootPath;
        String libCachePath;
        switch (storageMode) {
            case INSTALL_INTERNAL:
                libRootPath = context.getFilesDir().getAbsolutePath();
                libCachePath = context.getCacheDir().getAbsolutePath();
                break;
            case INSTALL_EXTERNAL:
            default:
                // getExternalFilesDir(null) is concatenated rather than dereferenced, so an
                // unavailable external directory yields a path starting with "null".
                libRootPath = context.getExternalFilesDir(null) + File.separator + context.getPackageName();
                libCachePath = context.getExternalCacheDir().getAbsolutePath();
        }

        LIB_ROOT_PATH = libRootPath + File.separator + LIB_DIR_NAME + File.separator;
        // A new version code gives a new data folder, e.g. version 12 installs under
        // libsx_data/data_12/.
        LIB_DATA_INSTALL_PATH = LIB_ROOT_PATH + "data_" +
                LibDataUtils.getAppVersionCode(context) + File.separator;
        LIB_CACHE_PATH = libCachePath + File.separator + CACHE_DIR_NAME + File.separator;
        PYTHON_PATH = LIB_DATA_INSTALL_PATH;
        FONT_PATH = File.separator + "system" + File.separator + "fonts";
        BUNDLE_PATH = LIB_DATA_INSTALL_PATH;
    }

    private static void manageLibraryData(final Context context, final boolean force) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread; on IOException nothing else happens, so callbacks
                    // never fire and isInstalled stays false.
                    LibDataUtils.importLibraryDataOnDevice(context, force);
                } catch (IOException e) {
                    Timber.e(e, "Error while installing library: %s", e.getMessage());
                    return;
                }
                // The cache path is set and Python preloaded only after the data is on disk,
                // because both need the installed files.
                nativeSetTaskManagerCachePath(LIB_CACHE_PATH + "tasks");
                pythonPrefetch();
                // Callbacks and the flag change go through the handler so they happen on a single
                // thread, the same one as notifyWhenInstalled() callers.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyInstallation();
                        // Set after notification; a registration made on another thread in between
                        // would wait for the next install.
                        isInstalled = true;
                        Timber.i("Successfully installed on %s", LIB_DATA_INSTALL_PATH);
                    }
                });
            }
        }).start();
    }

    public static void pythonPrefetch() {
        SXPythonInterpreter.executeFunction("dummy_preload", "director.api.mobile", null, null);
    }

    static native void nativeSetTaskManagerCachePath(String path);

    static native void nativePipeSTDErrToLogcat();

    static native void nativePipeSTDOutToLogcat();

    /**
     * Each pipe runs on its own thread, since each native call occupies its thread while
     * forwarding output.
     */
    private static void redirectStdoutToLogcat() {
        new Thread() {
            @Override
            public void run() {
                nativePipeSTDOutToLogcat();
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                nativePipeSTDErrToLogcat();
            }
        }.start();
    }

    /**
     * Notifies each callback at most once; afterwards the list is empty, ready for a later install.
     */
    static void notifyInstallation() {
        for (int i = 0; i < installCallbacks.size(); ++i) {
            InstallationCallback callback = installCallbacks.get(i).get();
            if (callback != null) callback.onSXDataInstalled();
        }
        installCallbacks.clear();
        // A new list, so a second install (forced, or after uninstallLibrary) notifies again.
        installCallbacks = new ArrayList<WeakReference<InstallationCallback>>();
    }

    /**
     * Register <code>callback</code> to be called (only once) when the library's data will be installed.
     * If the library's data are already installed, callback.onSXDataInstalled() will be called right away.
     */
    public static void notifyWhenInstalled(InstallationCallback callback) {
        // Not synchronized; call on the handler's thread so this check and the list stay
        // consistent with notifyInstallation().
        if (isInstalled) {
            callback.onSXDataInstalled();
        } else {
            installCallbacks.add(new WeakReference<InstallationCallback>(callback));
        }
    }


    /**
     * Asynchronously uninstall the library by deleting its folders.
     * Calling this method will not terminate the current library instance.
     */
    public static void uninstallLibrary() {
        // Later notifyWhenInstalled callers wait for a new install instead of being told now.
        isInstalled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LibDataUtils.deleteLibraryData();
                // The paths are cleared from the background thread after deletion, so other
                // threads may briefly still see the old values.
                BUNDLE_PATH = null;
                FONT_PATH = null;
                LIB_CACHE_PATH = null;
                PYTHON_PATH = null;
                LIB_DATA_INSTALL_PATH = null;
                LIB_ROOT_PATH = null;
            }
        }).start();
    }

    /**
     * Checks that the library's install path has been set by initLibrary(...).
     * Throws a runtime exception otherwise.
     */
    public static void checkInitialization() {
        if (LIB_ROOT_PATH == null)
            throw new RuntimeException("SXAndroidBridge install path is null (Did you call initLibrary(...) ?)");
    }

    private static native void nativeSetLogLevel(int level);
}
