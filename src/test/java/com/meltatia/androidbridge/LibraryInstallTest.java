/*
 * Under Robolectric, checks the library install that starts with the test application. It expects
 * libsx_data with a .nomedia file and one effects folder for each Effects.marketMap key. A
 * callback registered before the install finishes must be told exactly once. It then plants a
 * Timber tree, forces a second install with initLibrary, and waits for that install's success log
 * before checking the effects again.
 */
package com.meltatia.androidbridge;

import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltatia.legend.datas.Effects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LibraryInstallTest {

    @Test
    public void appStartInstallsTheBundleAndTellsEachCallbackOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the lambda can increment the count.
        final int[] told = new int[1];
        SXAndroidBridge.InstallationCallback callback = () -> told[0]++;
        SXAndroidBridge.notifyWhenInstalled(callback);

        // Waits through EngineTestSupport.idleUntil until the bridge reports that it is installed.
        idleUntil(() -> SXAndroidBridge.isInstalled);

        File root = new File(app.getFilesDir(), "libsx_data");
        assertTrue(new File(root, ".nomedia").exists());
        String[] effects = new File(root, "data_1070204/effects").list();
        // The folder names are compared as a set, because File.list returns them in no fixed
        // order.
        assertEquals(Effects.marketMap.keySet(), new HashSet<>(Arrays.asList(effects)));
        assertEquals(1, told[0]);

        // A second, forced install goes through to its end as well.
        final List<String> logged = new CopyOnWriteArrayList<>();
        // isInstalled is already true at this point, so the end of the forced install is seen
        // through its "Successfully installed" log line.
        Timber.plant(new Timber.Tree() {
            @Override protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        });
        // The third argument, true, forces the install to run again even though the library is
        // already installed.
        SXAndroidBridge.initLibrary(app, SXAndroidBridge.INSTALL_INTERNAL, true);
        idleUntil(() -> logged.stream().anyMatch(message -> message.startsWith("Successfully installed")));
        assertEquals(Effects.marketMap.keySet(), new HashSet<>(Arrays.asList(new File(root, "data_1070204/effects").list())));
    }
}
