/*
 * Shares one SXDirectorInput model and the isFBMessengerReplyFlow flag across a chain of
 * activities. onCreate reads both from saved state after a recreation and otherwise from the
 * launching intent. It then makes sure the model exists and applies the stored aspect ratio.
 * onSaveInstanceState writes both back under the same keys, and startNextActivity forwards them to
 * the next screen. In the reply flow each screen is started for a result, and onActivityResult
 * hands a RESULT_OK for REQUEST_CODE_BACK_TO_FB_MESSENGER back and finishes, so that result
 * unwinds through every screen of the chain.
 */
package com.meltatia.legend.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.legend.helpers.ExportPreferencesHelper;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity
{

    /**
     * Same string as ExportService.EXTRA_DIRECTOR_INPUT, so screens and the export service pass
     * the model under one key.
     */
    protected static final String EXTRA_DIRECTOR_INPUT = "com.meltatia.legend.extras.DIRECTOR_INPUT";
    protected static final int REQUEST_CODE_BACK_TO_FB_MESSENGER = 10;

    protected static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1273;

    // Component
    protected ExportPreferencesHelper exportPrefHelper;

    // Model
    protected SXDirectorInput<SXLegendProject> sxDirectorInput;

    // Data
    protected boolean isFBMessengerReplyFlow;

    protected static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    protected static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    protected static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Init
        exportPrefHelper = new ExportPreferencesHelper(this);

        // Retrieve data
        if (savedInstanceState != null) {
            Timber.d("Load saved app data");
            sxDirectorInput = savedInstanceState.getParcelable(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = savedInstanceState.getBoolean("com.facebook.orca.extra.IS_REPLY");
        } else {
            Intent startIntent = getIntent();
            sxDirectorInput = startIntent.getParcelableExtra(EXTRA_DIRECTOR_INPUT);
            isFBMessengerReplyFlow = startIntent.getBooleanExtra("com.facebook.orca.extra.IS_REPLY", false);
        }

        initSXLegendModel();
    }

    private void initSXLegendModel()
    {
        // Runs after either source was read. A missing model is created empty, and the aspect
        // ratio is always reset from ExportPreferencesHelper, so the preference overrides whatever
        // ratio a restored or forwarded model held.
        if (sxDirectorInput == null) {
            sxDirectorInput = new SXDirectorInput<SXLegendProject>(SXLegendProject.class);
        }
        sxDirectorInput.parameters.aspect_ratio = exportPrefHelper.getAspectRatio();
    }

    /**
     * ----------------------------------------------------------
     * Override methods
     * ----------------------------------------------------------
     */

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes and non-OK results are ignored here, which leaves this activity
        // open.
        if (requestCode == REQUEST_CODE_BACK_TO_FB_MESSENGER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelable(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        outState.putBoolean("com.facebook.orca.extra.IS_REPLY", isFBMessengerReplyFlow);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

    }

    /**
     * ----------------------------------------------------------
     * Public / Protected methods
     * ----------------------------------------------------------
     */

    public void startNextActivity(Activity currentActivity, Class<?> nextActivityType)
    {
        Intent nextActivityIntent = new Intent(currentActivity, nextActivityType);
        nextActivityIntent.putExtra(EXTRA_DIRECTOR_INPUT, sxDirectorInput);
        nextActivityIntent.putExtra("com.facebook.orca.extra.IS_REPLY", isFBMessengerReplyFlow);
        // Outside the reply flow no result is expected, so the next screen is started normally and
        // never reports back under REQUEST_CODE_BACK_TO_FB_MESSENGER.
        if (isFBMessengerReplyFlow) {
            currentActivity.startActivityForResult(nextActivityIntent, REQUEST_CODE_BACK_TO_FB_MESSENGER);
        } else {
            currentActivity.startActivity(nextActivityIntent);
        }
    }

}
