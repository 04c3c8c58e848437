/*
 * Checks what starting the application does. It plants one Timber tree, sets the SXAndroidBridge
 * paths under the files and cache directories, deletes the Legend/temp folder on external storage
 * and installs the library bundle. The deletion and install finish only after getApplication
 * returns, so the test polls for both.
 */
package com.meltatia.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import timber.log.Timber;

/**
 * App start: the application is created lazily, so a legacy cache can be left on the storage
 * first, as an older version would have.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegendApplicationTest {

    @Test
    public void startPlantsTreeDeletesLegacyCacheAndInstallsLibrary() throws Exception {
        File legacyCache = new File(Environment.getExternalStorageDirectory(), "Legend/temp");
        // mkdirs and createNewFile must both report success, so the folder really holds a file
        // when the application starts.
        assertTrue(new File(legacyCache, "old/frame.png").getParentFile().mkdirs());
        assertTrue(new File(legacyCache, "old/frame.png").createNewFile());

        // The first getApplication call creates the application, after the legacy file exists.
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(1, Timber.treeCount());
        // Exactly one tree is planted, and it is LegendApplication's nested CrashReportingTree,
        // matched by the end of its binary name.
        assertTrue(Timber.forest().get(0).getClass().getName().endsWith("LegendApplication$CrashReportingTree"));

        String filesDir = app.getFilesDir().getAbsolutePath();
        assertEquals(filesDir + "/libsx_data/", SXAndroidBridge.LIB_ROOT_PATH);
        // The bundle directory sits inside LIB_ROOT_PATH. Each path ends with a slash so names can
        // be appended directly.
        assertEquals(filesDir + "/libsx_data/data_1070204/", SXAndroidBridge.BUNDLE_PATH);
        assertEquals(app.getCacheDir().getAbsolutePath() + "/libsx_cache/", SXAndroidBridge.LIB_CACHE_PATH);

        // Polls up to 100 times, 50 ms apart, idling the main looper each time, until the library
        // reports installed and the legacy folder is gone. The asserts then show which of the two
        // did not happen.
        for (int i = 0; i < 100 && (!SXAndroidBridge.isInstalled || legacyCache.exists()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(legacyCache.exists());
        assertTrue(SXAndroidBridge.isInstalled);
        // A non-empty bundle directory shows the install left files there, not only that the flag
        // was set.
        assertTrue(new File(SXAndroidBridge.BUNDLE_PATH).list().length > 0);
    }
}
