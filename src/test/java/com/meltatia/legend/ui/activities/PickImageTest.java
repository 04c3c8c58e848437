/*
 * Walks the main screen's pick-image path as the OS would run it. The pick button starts a chooser
 * and the screen is paused and stopped. The result comes back through restart, receiveResult and
 * resume, and then the UCrop activity the screen starts is run and its result is delivered the
 * same way. The helpers pick, deliver and runCrop must run in that order, because each one reads
 * the activity the previous step started. Error results show error_background_pick and keep the
 * current picture.
 */
package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltatia.androidbridge.models.SXProject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import text.intromaker.video.intro.R;

/** Pick an image, crop it to the export ratio, show it; the error results. */
@RunWith(RobolectricTestRunner.class)
public class PickImageTest {

    @Test
    public void pickCropsToRatioShowsImageAndHandlesErrors() throws Exception {
        // The export ratio is read from export_pref at launch, so it is committed synchronously
        // first. With large, a 400x400 picture is cropped to 400x225.
        RuntimeEnvironment.getApplication().getSharedPreferences("export_pref", Context.MODE_PRIVATE)
                .edit().putString("export_aspect_ratio", "large").commit();
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.etLegendText)).setText("Over the picture");

        Intent chooser = pick(controller);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());

        // A 400x400 PNG in the cache folder; the stored media must end up a JPEG, so the crop
        // re-encodes it.
        File picture = makeImage(activity, "picture.png", 400, 400);
        deliver(controller, chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // runCrop returns the crop activity's own result code.
        assertEquals(Activity.RESULT_OK, runCrop(controller));
        String first = activity.sxDirectorInput.project.getMediaFilePath();
        // Full width kept, height 400 * 9 / 16 = 225.
        assertShown(activity, first, 400, 225);
        // The text typed before picking survives the pause, stop and restart around the pick.
        assertEquals("Over the picture", activity.sxDirectorInput.project.getLegendText());

        // A result with no Uri, then a crop that fails: a message, and the current picture stays.
        deliver(controller, pick(controller), Activity.RESULT_OK, new Intent());
        // An OK result with no data Uri starts no crop and only shows the error toast.
        assertEquals(activity.getString(R.string.error_background_pick), ShadowToast.getTextOfLatestToast());
        // Reset so the next toast check cannot pass on this one.
        ShadowToast.reset();

        // An empty text file, which UCrop cannot decode, so it finishes with RESULT_ERROR.
        File notAPicture = new File(activity.getCacheDir(), "notes.txt");
        new FileOutputStream(notAPicture).close();
        deliver(controller, pick(controller), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertEquals(UCrop.RESULT_ERROR, runCrop(controller));
        assertEquals(activity.getString(R.string.error_background_pick), ShadowToast.getTextOfLatestToast());
        // The failed crop leaves the media path and its file untouched.
        assertEquals(first, activity.sxDirectorInput.project.getMediaFilePath());
        assertTrue(new File(first).exists());

        // A new crop replaces the picture and only then deletes the previous file.
        deliver(controller, pick(controller), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, runCrop(controller));
        String second = activity.sxDirectorInput.project.getMediaFilePath();
        // Each crop gets a new file, so the paths differ and the old file can be removed after the
        // switch.
        assertNotEquals(first, second);
        assertFalse(new File(first).exists());
        assertShown(activity, second, 400, 225);
    }

    /**
     * Launched as from the home screen (MAIN with LAUNCHER), not in the Messenger ACTION_PICK
     * flow.
     */
    static ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Taps the toolbelt's pick button; returns the intent it started, the screen goes behind it. */
    static Intent pick(ActivityController<MainActivity> controller) {
        controller.get().findViewById(R.id.btnFabPickMedia).performClick();
        // The click's work is posted to the main looper; idling runs it before the started intent
        // is read.
        idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Pausing and stopping mirrors the screen going behind the chooser, so deliver can restart
        // it as the OS would.
        controller.pause().stop();
        return started;
    }

    /** Brings the screen back with the result of the activity it started, as the OS does. */
    static void deliver(ActivityController<MainActivity> controller, Intent request, int resultCode, Intent data) {
        // Restart, then the result, then resume is the order Android uses when an activity returns
        // with a result, so onRestart, onActivityResult and onResume run as on a device.
        controller.restart();
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        controller.resume();
        // Idling runs the work that the result handling posted, such as starting UCrop or showing
        // the toast, before the caller checks it.
        idle();
    }

    /** Runs the crop activity that MainActivity started and hands its result back. */
    static int runCrop(ActivityController<MainActivity> controller) {
        // Reads the crop request that the last deliver made the main screen start; it must be
        // REQUEST_CROP to UCropActivity.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        // The main screen goes behind the crop screen, as it did behind the chooser.
        controller.pause().stop();
        // The test relies on UCropActivity having set its result by the end of setup, with no user
        // input.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        int resultCode = shadowOf(crop).getResultCode();
        // The crop result is delivered against the crop intent, the same way as the pick result.
        deliver(controller, request.intent, resultCode, shadowOf(crop).getResultIntent());
        return resultCode;
    }

    /** The project is one Image part at path, a JPEG of that size, shown in ivLegendMedia. */
    static void assertShown(MainActivity activity, String path, int width, int height) throws Exception {
        // Exactly one video part, an image whose url is the media path.
        List<SXProject.ProjectContent.VideoPart> parts =
                activity.sxDirectorInput.project.getProjectContent().videoParts;
        assertEquals(1, parts.size());
        assertTrue(parts.get(0).isImage());
        assertEquals(path, parts.get(0).url);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // 0xFFD8 is the JPEG start-of-image marker read as a big-endian short, so the cropped
            // file is a JPEG although the source was a PNG.
            assertEquals(0xFFD8, file.readUnsignedShort());
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(width, size.outWidth);
        assertEquals(height, size.outHeight);

        ImageView media = activity.findViewById(R.id.ivLegendMedia);
        // Picasso decodes on its own threads, and batches its results on the looper clock.
        for (int i = 0; i < 100 && media.getDrawable() == null; i++) {
            // At most 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s of wall time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(media.getDrawable());
    }

    static File makeImage(Context context, String name, int width, int height) throws IOException {
        // One solid colour is enough for UCrop to decode and crop.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
