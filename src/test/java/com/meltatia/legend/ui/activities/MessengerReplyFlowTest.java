/*
 * Follows the Messenger reply flow through the main screen. Started with ACTION_PICK, the main
 * screen shows a step-back button. Its toolbelt button leads on to the share screen under
 * REQUEST_CODE_BACK_TO_FB_MESSENGER, and that share screen offers only the Messenger and save
 * buttons.
 */
package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import text.intromaker.video.intro.R;

@RunWith(RobolectricTestRunner.class)
public class MessengerReplyFlowTest {

    @Test
    public void pickFromMessenger_showsStepBack_andShareScreenOffersMessengerAndSaveOnly() {
        // Messenger opens the app with ACTION_PICK to get a reply.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_PICK).setClassName("text.intromaker.video.intro",
                        MainActivity.class.getName())).setup().get();
        // In the reply flow the step-back button is shown on the first screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnStepBack).getVisibility());

        // The toolbelt's main button opens the toolbelt, then goes on to the share screen.
        for (int i = 0; i < 2; i++) {
            // The first click opens the toolbelt and the second moves on. The looper is idled
            // after each click so that posted work runs before the next one.
            main.findViewById(R.id.btnFabToggleToolbelt).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The share screen is started for a result under the back-to-Messenger code, so its answer
        // returns to the main screen.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_CODE_BACK_TO_FB_MESSENGER, next.requestCode);
        assertEquals(ShareActivity.class.getName(), next.intent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next.intent).setup().get();
        // An extra idle lets the share screen's posted setup run before button visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnFbMessengerShare).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnSaveToFile).getVisibility());
        // The generic share button is hidden in this flow.
        assertEquals(View.GONE, share.findViewById(R.id.btnShare).getVisibility());

        // Step back leaves the app's first screen, back to Messenger.
        main.findViewById(R.id.btnStepBack).performClick();
        // Finishing the first screen ends the app's part in the reply.
        assertTrue(main.isFinishing());
    }
}
