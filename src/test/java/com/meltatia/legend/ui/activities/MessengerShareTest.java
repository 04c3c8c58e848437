/*
 * Checks the share screen's Messenger button in both modes, using EngineTestSupport to run the
 * export service to completion. In the reply flow, where the main screen was started with
 * ACTION_PICK, the exported GIF comes back as the share screen's result and the main screen passes
 * it on. Outside that flow the share screen sends the GIF to Messenger with ACTION_SEND for a
 * result. assertGif checks the file in both cases.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.EngineTestSupport.finishExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.idleUntil;
import static com.meltatia.legend.ui.activities.EngineTestSupport.legend;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startExportService;
import static com.meltatia.legend.ui.activities.EngineTestSupport.startShareActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class MessengerShareTest {

    /**
     * Opens the Uri through the content resolver, so it must resolve under the app's file
     * provider; a GIF file starts with the bytes GIF8.
     */
    private static void assertGif(Uri uri) throws Exception {
        assertEquals("com.meltatia.legend.files", uri.getAuthority());
        byte[] head = new byte[4];
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // read may return fewer bytes than asked; requiring 4 ensures a full header was there.
            assertEquals(4, in.read(head));
        }
        assertArrayEquals("GIF8".getBytes(), head);
    }

    @Test
    public void messengerButton_exportsGif_repliesInTheReplyFlow_elseSendsItToMessenger() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_PICK).setClassName("text.intromaker.video.intro",
                        MainActivity.class.getName())).setup().get();
        // onNextStep is called directly to start the share screen, instead of clicking through the
        // toolbelt.
        main.onNextStep();
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next.intent).setup().get();
        // Waits until pbEffectProgress is hidden before the Messenger button is tapped.
        idleUntil(() -> share.findViewById(R.id.pbEffectProgress).getVisibility() == View.GONE);

        share.findViewById(R.id.btnFbMessengerShare).performClick();
        // The tap starts the export service; Robolectric does not run started services, so the
        // test starts and finishes it itself.
        finishExportService(startExportService());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent reply = shadowOf(share).getResultIntent();
        assertEquals("image/gif", reply.getType());
        assertGif(reply.getData());
        // The first screen hands the reply on to Messenger.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, reply);
        // The main screen finishes with the very reply intent the share screen produced.
        assertTrue(main.isFinishing());
        assertSame(reply, shadowOf(main).getResultIntent());

        // Outside the reply flow the GIF is sent to Messenger for a result.
        ShareActivity plain = startShareActivity(legend("Hi")).get();
        plain.findViewById(R.id.btnFbMessengerShare).performClick();
        finishExportService(startExportService());
        // Sent under REQUEST_CODE_SHARE_TO_MESSENGER, whose answer MessengerResultTest shows
        // leaves the share screen open.
        IntentForResult sent = shadowOf(plain).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_CODE_SHARE_TO_MESSENGER, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // The package is set to com.facebook.orca, so the send goes straight to Messenger without
        // a chooser.
        assertEquals("com.facebook.orca", sent.intent.getPackage());
        assertEquals("image/gif", sent.intent.getType());
        // The GIF travels as EXTRA_STREAM, not as the intent's data as in the reply.
        assertGif((Uri) sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
