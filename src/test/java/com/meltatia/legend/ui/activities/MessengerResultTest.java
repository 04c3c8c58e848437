/*
 * Calls onActivityResult directly on the share and main screens to check which Messenger results
 * end the flow. Only RESULT_OK under REQUEST_CODE_BACK_TO_FB_MESSENGER makes the main screen
 * finish and pass the result intent on.
 */
package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerResultTest {

    @Test
    public void onlyRESULT_OKUnderTheBackToMessengerCode_isPassedOnAndFinishes() {
        // A GIF reply under the app's file provider authority; here it is only passed around,
        // never opened.
        Intent gif = new Intent().setDataAndType(Uri.parse("content://com.meltatia.legend.files/a.gif"), "image/gif");

        // Messenger's answer to a plain share (request 1273) leaves the share screen open.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Messenger's answer to a plain share, under REQUEST_CODE_SHARE_TO_MESSENGER, must not
        // close the share screen.
        share.onActivityResult(BaseActivity.REQUEST_CODE_SHARE_TO_MESSENGER, Activity.RESULT_OK, gif);
        assertFalse(share.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_PICK).setClassName("text.intromaker.video.intro",
                        MainActivity.class.getName())).setup().get();
        // Backing out of the share screen in the reply flow keeps the first screen.
        main.onActivityResult(BaseActivity.REQUEST_CODE_BACK_TO_FB_MESSENGER, Activity.RESULT_CANCELED, null);
        // A cancelled share screen leaves the user on the main screen to try again.
        assertFalse(main.isFinishing());

        main.onActivityResult(BaseActivity.REQUEST_CODE_BACK_TO_FB_MESSENGER, Activity.RESULT_OK, gif);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // assertSame: the very same intent object becomes the result, not a copy.
        assertSame(gif, shadowOf(main).getResultIntent());
    }
}
