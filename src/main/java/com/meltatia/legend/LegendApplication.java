/*
 * Sets up process-wide services at app start: analytics, then crash reporting tagged with device
 * details, then background removal of the old external "temp" folder, then the SX bridge library.
 * The cleanup thread is never awaited, so it may still be running while the library initialises.
 */
package com.meltatia.legend;

import android.app.Application;
import android.util.Log;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.legend.helpers.AnalyticsHelper;
import com.meltatia.legend.utils.DeviceUtils;
import com.meltatia.legend.utils.FileUtils;

import java.io.File;

import timber.log.Timber;

public class LegendApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper.init(this, false);
        initCrashReporting();
        removeLegacyCache();
        initSXLibrary();
    }

    private void initCrashReporting() {
        Timber.plant(new CrashReportingTree());
        AnalyticsHelper.addCrashData("Device model", DeviceUtils.getDeviceName());
        AnalyticsHelper.addCrashData("Android", DeviceUtils.getAndroidVersion());
        AnalyticsHelper.addCrashData("Language", DeviceUtils.getLanguage());
        AnalyticsHelper.addCrashData("Legend v", DeviceUtils.getAppVersion());
        AnalyticsHelper.addCrashData("Build", DeviceUtils.getBuildName());
    }

    private void removeLegacyCache() {
        // A separate thread keeps recursive file deletion off the main thread during onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File legacyCache = new File(LegendConfig.EXTERNAL_DIRECTORY_PATH + File.separator + "temp");
                FileUtils.deleteRecursive(legacyCache);
            }
        }).start();
    }

    private void initSXLibrary() {
        SXAndroidBridge.initLibrary(getApplicationContext(), SXAndroidBridge.INSTALL_INTERNAL, false);
    }

    // Forwards warnings and errors to the crash reporter.
    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected boolean isLoggable(int priority) {
            // Only WARN, ERROR and ASSERT pass; a Timber.d call, such as the one in FlickrClient's
            // success handler, is dropped by this tree.
            return priority >= Log.WARN;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            AnalyticsHelper.log(priority, tag, message);

            // Every forwarded message is logged; a throwable is also reported as an exception
            // under the same tag and message.
            if (throwable != null) {
                AnalyticsHelper.logException(tag, message, throwable);
            }
        }
    }
}
