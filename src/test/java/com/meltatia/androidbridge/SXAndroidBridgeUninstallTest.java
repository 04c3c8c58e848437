/*
 * Under Robolectric, waits for the library install that starts with the application, and puts a
 * one-byte task file into the cache. It then calls uninstallLibrary and polls until LIB_ROOT_PATH
 * is cleared. Afterwards it expects the root folder to exist but be empty, the data and cache
 * folders to be gone, and every path field to be null. Finally, checkInitialization must throw a
 * RuntimeException whose message names initLibrary.
 */
package com.meltatia.androidbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SXAndroidBridgeUninstallTest {

    @Test
    public void uninstallLibrary_deletesDataAndCache_thenCheckInitializationThrows() throws Exception {
        // LegendApplication installs the library at start; wait for it as the screens do.
        final boolean[] installed = { false };
        // The flag lives in an array so the lambda can set it.
        SXAndroidBridge.InstallationCallback callback = () -> installed[0] = true;
        SXAndroidBridge.notifyWhenInstalled(callback);
        // Polls up to 1000 times at 10 ms, about 10 s. Idling the main looper on each pass lets a
        // callback posted there run.
        for (int i = 0; i < 1000 && !installed[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(installed[0]);
        File root = new File(SXAndroidBridge.LIB_ROOT_PATH);
        File data = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH);
        File cache = new File(SXAndroidBridge.LIB_CACHE_PATH);
        assertTrue(data.list().length > 0);
        // Puts a file two levels deep, so the cache folder is not empty when it is removed.
        File task = new File(cache, "tasks/t1");
        task.getParentFile().mkdirs();
        Files.write(task.toPath(), new byte[] { 1 });

        SXAndroidBridge.uninstallLibrary();
        // LIB_ROOT_PATH turning null is taken as the end of the uninstall; no looper idling is
        // done here.
        for (int i = 0; i < 1000 && SXAndroidBridge.LIB_ROOT_PATH != null; i++) {
            Thread.sleep(10);
        }

        // The root folder itself remains, with nothing left in it.
        assertArrayEquals(new String[0], root.list());
        assertFalse(data.exists());
        assertFalse(cache.exists());
        assertNull(SXAndroidBridge.LIB_ROOT_PATH);
        assertNull(SXAndroidBridge.LIB_DATA_INSTALL_PATH);
        assertNull(SXAndroidBridge.LIB_CACHE_PATH);
        assertNull(SXAndroidBridge.PYTHON_PATH);
        assertNull(SXAndroidBridge.BUNDLE_PATH);
        assertNull(SXAndroidBridge.FONT_PATH);
        try {
            // Any RuntimeException whose message mentions initLibrary passes.
            SXAndroidBridge.checkInitialization();
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("initLibrary"));
        }
    }
}
