/*
 * Walks Take a photo through MainActivity. With activity checking on and no camera app, the button
 * starts nothing; once an activity resolves ACTION_IMAGE_CAPTURE, the button starts it for a
 * result. The screen is recreated while the camera is in front. The test then writes a JPEG to the
 * intent's EXTRA_OUTPUT through the content resolver and delivers RESULT_OK with no data. It
 * checks the media-scan broadcast, the file's folder and name, the crop result and the 480 by 480
 * picture, using PickImageTest's helpers.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.PickImageTest.assertShown;
import static com.meltatia.legend.ui.activities.PickImageTest.deliver;
import static com.meltatia.legend.ui.activities.PickImageTest.idle;
import static com.meltatia.legend.ui.activities.PickImageTest.launchMain;
import static com.meltatia.legend.ui.activities.PickImageTest.runCrop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.media.MediaStoreStandIn;

import java.io.File;
import java.io.OutputStream;

import text.intromaker.video.intro.R;

/** Take a photo: none without a camera app; with one, its JPEG goes to the media store and the crop. */
@RunWith(RobolectricTestRunner.class)
public class CapturePhotoTest {

    @Test
    public void captureWithoutAndWithCameraApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the shadow check that a started intent resolves to an activity, so the app has to
        // look for a camera app before starting one.
        shadowOf(app).checkActivities(true);
        // Registers a provider under the "media" authority, so the EXTRA_OUTPUT URI can be opened
        // for writing below.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.btnFabCapturePhoto).performClick();
        idle();
        // No camera app resolves the intent, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registered for the bare capture action, which is what the button's intent is matched
        // against.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.btnFabCapturePhoto).performClick();
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Moves the activity to the background, as happens when the camera app comes to the front.
        controller.pause().stop();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // While the camera app is in front the screen is recreated.
        controller.recreate();
        // The result goes only to this new instance, so where the photo was to be written must
        // survive the recreation.
        activity = controller.get();

        // The camera app writes a photo where it was asked to and returns no data.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, so the app must find the photo through the output it asked for, not in
        // the result.
        deliver(controller, capture, Activity.RESULT_OK, null);

        // The photo, a JPEG file in Pictures, goes to the media store, then to the crop.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File photo = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        // The pattern is JPEG_, then 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(photo.getName().matches("JPEG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Activity.RESULT_OK, runCrop(controller));
        // The 640 by 480 photo is shown cropped to a 480 by 480 square.
        assertShown(activity, activity.sxDirectorInput.project.getMediaFilePath(), 480, 480);
    }
}
