/*
 * Lets the user pick a color and text effect for a Legend project, preview it, and export it as
 * GIF or MP4 to save or share. onCreate randomizes the color on a fresh start and builds the
 * pickers, whose adapters are attached on the first pre-draw. Once data is installed, it asks the
 * Python interpreter for effect names, and their arrival enables the share controls. Picker and
 * settings changes write into the shared sxDirectorInput and reload the preview. Share actions set
 * flags and start an export, and ExportProjectHelper callbacks drive the progress UI and then
 * sharing, a snackbar and analytics based on those flags, which are cleared after finish, error or
 * cancel.
 */
package com.meltatia.legend.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.python.SXPythonException;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.widgets.SXPreview;
import com.meltatia.legend.BuildConfig;
import com.meltatia.legend.helpers.AnalyticsHelper;
import com.meltatia.legend.helpers.ExportProjectHelper;
import com.meltatia.legend.ui.adapters.AnimEffectPickerAdapter;
import com.meltatia.legend.ui.adapters.LegendColorPickerAdapter;
import com.meltatia.legend.ui.dialogs.SettingsDialogFragment;
import com.meltatia.legend.ui.layouts.CircularProgressLayout;
import com.meltatia.legend.ui.layouts.ShareControlsLayout;
import com.meltatia.legend.ui.notifications.ExportNotification;
import com.meltatia.legend.utils.ShareUtils;

import timber.log.Timber;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import text.intromaker.video.intro.R;

public class ShareActivity extends BaseActivity
        implements SXAndroidBridge.InstallationCallback,
        ExportProjectHelper.Listener,
        AnimEffectPickerAdapter.OnEffectSelectedListener,
        LegendColorPickerAdapter.OnColorSelectedListener,
        SettingsDialogFragment.SettingsDialogListener, ShareControlsLayout.OnShareActionListener {
    /**
     * Analytics action labels. dispatchExportToAnalytics chooses one from the action flags.
     */
    public static final String ANALYTICS_ACTION_SAVE = "Save";
    public static final String ANALYTICS_ACTION_SHARE = "Share";
    public static final String ANALYTICS_ACTION_SHARE_FBM = "Share FBM";
    /**
     * Milliseconds the preview waits before fading in. ANIM_DURATION is the fade length.
     */
    public static final int ANIM_START_DELAY = 500;
    private static final long ANIM_DURATION = 400;
    /**
     * Time in millis to display the "export finished" SnackBar.
     */
    public static final int FINISHED_EXPORT_SNACKBAR_DURATION = 7000;
    public static final int PREMIUM_MESSAGE_DURATION = 10000;

    //region fields

    @Bind(R.id.lRoot) LinearLayout lRoot;
    @Bind(R.id.rvLegendColorPicker) RecyclerView rvLegendColorPicker;
    @Bind(R.id.rvEffectPicker) RecyclerView rvEffectPicker;
    @Bind(R.id.lPreview) SXPreview lPreview;
    @Bind(R.id.lCircularProgress) CircularProgressLayout lCircularProgress;
    @Bind(R.id.lShareControls) ShareControlsLayout lShareControls;
    @Bind(R.id.pbEffectProgress) ProgressBar pbEffectProgress;

    /**
     * Runs exports and calls back into this activity. It is created in onCreate and nulled in
     * onDestroy.
     */
    private ExportProjectHelper exportProjectHelper;
    /**
     * Id of the pending get_text_effect_names call. It stays null until onSXDataInstalled runs and
     * is cancelled in onDestroy.
     */
    private String pyCallIdentifier;

    /**
     * Records which action started the current export. fbMessengerShareSelected is only ever set
     * together with shareSelected.
     */
    private boolean saveToFileSelected;
    private boolean shareSelected;
    private boolean fbMessengerShareSelected;

    /**
     * Captured in exportStarted and reported with the finished export's analytics event.
     */
    private String exportEffect;
    private String exportAspectRatio;

    LegendColorPickerAdapter legendColorPickerAdapter;
    AnimEffectPickerAdapter effectPickerAdapter;

    //endregion

    //region activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupExportProjectHelper();

        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        // The helper's bind is paired with unbind in onDestroy.
        exportProjectHelper.bind();

        // Select a random color if this is the first time the activity is created.
        if (savedInstanceState == null) {
            // nextInt(7) yields 0 to 6, so COLORS must hold at least seven entries. Only those
            // first seven can be picked.
            int index = new Random().nextInt(7);
            sxDirectorInput.project.color = SXLegendProject.COLORS[index].name;
        }

        // Both pickers read the current effect and color as their initial selection, so the color
        // must already be chosen above.
        setupEffectPicker();
        setupLegendColorPicker();
        setUpPreDrawBindings();
        setupShareControls();

        // onSXDataInstalled fires once data is ready, while startScene begins loading the preview
        // straight away.
        SXAndroidBridge.notifyWhenInstalled(ShareActivity.this);
        startScene();
    }

    private void setupExportProjectHelper() {
        exportProjectHelper = new ExportProjectHelper();
        exportProjectHelper.registerListener(this);
    }

    private void setupEffectPicker() {
        effectPickerAdapter = new AnimEffectPickerAdapter();
        effectPickerAdapter.setSelection(sxDirectorInput.project.effect);
        effectPickerAdapter.setOnEffectSelectedListener(this);
        LinearLayoutManager layoutManagerEffects
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvEffectPicker.setLayoutManager(layoutManagerEffects);
        rvEffectPicker.setHasFixedSize(true);
        // Item animations are turned off for both pickers.
        rvEffectPicker.setItemAnimator(null);
    }

    private void setupLegendColorPicker() {
        List<SXLegendProject.LegendColor> colorList = Arrays.asList(SXLegendProject.COLORS);
        legendColorPickerAdapter = new LegendColorPickerAdapter(colorList);
        legendColorPickerAdapter.setSelection(sxDirectorInput.project.color);
        legendColorPickerAdapter.setOnColorSelectedListener(this);
        LinearLayoutManager layoutManagerLegendColorPicker
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvLegendColorPicker.setLayoutManager(layoutManagerLegendColorPicker);
        rvLegendColorPicker.setHasFixedSize(true);
        rvLegendColorPicker.setItemAnimator(null);
    }

    /**
     * The picker adapters and the intro fade are deferred to the first frame about to draw. The
     * listener removes itself, so this runs once.
     */
    private void setUpPreDrawBindings() {
        lRoot.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        lRoot.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        startIntroAnimation();
                        rvLegendColorPicker.setAdapter(legendColorPickerAdapter);
                        rvEffectPicker.setAdapter(effectPickerAdapter);
                        // Returning true lets this first frame draw.
                        return true;
                    }
                });
    }

    /**
     * Fades the preview from invisible to opaque: it waits 500 ms, then takes 400 ms.
     */
    final void startIntroAnimation() {
        lPreview.setAlpha(0.0f);
        lPreview.animate()
                .alpha(1.0f)
                .setStartDelay(ANIM_START_DELAY)
                .setDuration(ANIM_DURATION)
                .setInterpolator(DECCELERATE_INTERPOLATOR);
    }

    private void setupShareControls() {
        // Disabled until onThemeEffectsRetrieved has filled the effect picker.
        lShareControls.setEnabled(false);
        lShareControls.setOnShareActionListener(this);

        if (isFBMessengerReplyFlow) {
            lShareControls.setFbMessengerOnlyMode();
        }
    }

    @Override
    public void onSXDataInstalled() {
        // The whole director input is sent as the single JSON argument.
        final String inputJson = sxDirectorInput.toJson();
        pyCallIdentifier =
                SXPythonInterpreter.executeFunction("get_text_effect_names", "director.api.mobile",
                        new String[]{ inputJson }, new SXPythonInterpreter.Listener() {
                            @Override
                            public void onSuccess(String callId, final String result) {
                                // The result is posted to the UI thread because the adapter and
                                // views are changed in response.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onThemeEffectsRetrieved(result);
                                    }
                                });
                            }

                            @Override
                            public void onError(String callId, String error) {
                                // On error, the multi-line message is split into lines for the
                                // logged exception. The spinner stays visible and the share
                                // controls stay disabled.
                                Timber.e(new SXPythonException(inputJson, error.split("\n")),
                                        "Error during get_text_effect_names");
                            }
                        });
    }

    /**
     * Expects a JSON array of strings. For example, ["A","B"] gives the picker two effects, then
     * hides the spinner and enables sharing.
     */
    final void onThemeEffectsRetrieved(String json) {
        String[] effects = new Gson().fromJson(json, String[].class);
        effectPickerAdapter.setEffects(effects);
        pbEffectProgress.setVisibility(View.GONE);
        lShareControls.setEnabled(true);
    }

    private void startScene() {
        // A rotating spinner is shown while the scene loads.
        lPreview.setProgressAnimation(R.anim.spinner_rotation);
        lPreview.load(sxDirectorInput);
    }

    @Override
    public void onColorSelected(SXLegendProject.LegendColor legendColor) {
        Timber.d("Color \"%s\" selected", legendColor.name);
        sxDirectorInput.project.color = legendColor.name;
        // A color change keeps the playback position, while an effect change below resets it.
        reloadPreview(false);
    }

    @Override
    public void onEffectSelected(int effect) {
        Timber.d("Effect \"%d\" selected", effect);
        sxDirectorInput.project.effect = effect;
        reloadPreview(true);
    }

    /**
     * Reloads the preview with the current sxDirectorInput state and resets
     * the saved export path.
     */
    private void reloadPreview(boolean resetPos) {
        lPreview.load(sxDirectorInput, resetPos);
        // Clearing the saved path means the next export renders the changed project instead of
        // reusing an earlier file.
        exportProjectHelper.resetSavedPath();
    }

    @Override
    public void onBackPressed() {
        // Back during an export cancels it rather than leaving the screen.
        if (exportProjectHelper.isExportRunning()) {
            onCancelExportAction();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lPreview.start();
        // Syncs controls with the export state without animation, since an export may have started
        // or ended while paused.
        setExportingUI(exportProjectHelper.isExportRunning(), false);
    }

    @Override
    protected void onPause() {
        // Do not cancel the export when paused.
        lPreview.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pyCallIdentifier is still null if data installation never completed.
        SXPythonInterpreter.cancelCall(pyCallIdentifier);

        exportProjectHelper.unbind();

        if (exportProjectHelper != null) {
            // Dropping the listener releases the helper's reference to this activity.
            exportProjectHelper.clearListener();
            exportProjectHelper = null;
        }
    }

    //endregion

    //region settings dialog

    @OnClick(R.id.btnTune)
    public void onTuneAction() {
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        fragment.show(getSupportFragmentManager(), "tune");
        // Playback stays paused while the dialog is open and restarts in
        // onSettingsDialogDismissed.
        lPreview.pause();
    }

    @Override
    public void onSettingsDialogDismissed(SettingsDialogFragment dialog) {
        lPreview.start();
        // The ratio is always copied back, but the preview reloads only when the dialog reports a
        // change.
        sxDirectorInput.parameters.aspect_ratio = dialog.getSelectedAspectRatio();
        if (dialog.didChangeAspectRatio()) {
            reloadPreview(false);
        }
    }

    //endregion

    //region export project

    @OnClick(R.id.lPreview)
    public void onPreviewClick(View v) {
        lPreview.togglePause();
    }

    @Override
    public void onFbMessengerShareAction() {
        shareSelected = true;
        fbMessengerShareSelected = true;
        // A Messenger share always exports a GIF and marks both flags, which selects the Messenger
        // path in shareGIF and the "Share FBM" analytics label.
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onSaveAsGifAction() {
        saveToFileSelected = true;
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onSaveAsMp4Action() {
        saveToFileSelected = true;
        // MP4 exports take the stored quality preference, while GIF exports pass none.
        exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
    }

    @Override
    public void onShareAsGifAction() {
        shareSelected = true;
        exportProjectHelper.startGIFExport(this, sxDirectorInput);
    }

    @Override
    public void onShareAsMp4Action() {
        shareSelected = true;
        exportProjectHelper.startMP4Export(this, sxDirectorInput, exportPrefHelper.getQuality());
    }

    @OnClick(R.id.btnCancelExport)
    public void onCancelExportAction() {
        // Restoring the UI and clearing the flags keeps a later export from inheriting this
        // action.
        exportProjectHelper.cancelExport(this);
        setExportingUI(false);
        resetActionFlags();
    }

    @Override
    public void exportStarted(String format, int quality) {
        lCircularProgress.clearExportProgress();
        lCircularProgress.updateExportProgressText(getString(R.string.export_progress, format, quality));
        setExportingUI(true);
        // 0 means save and 1 means any share, Messenger included.
        ExportNotification.exportFor = saveToFileSelected ? 0 : 1;

        // Save the selected ratio & effect for analytics tracking.
        exportAspectRatio = sxDirectorInput.parameters.aspect_ratio;
        exportEffect = effectPickerAdapter.getCurrentMarketingEffectName();
    }

    @Override
    public void exportProgress(int progress) {
        lCircularProgress.setProgress(progress);
    }

    /**
     * Share wins over save if both flags were set. With neither flag set, only analytics runs,
     * which then sends nothing.
     */
    @Override
    public void exportFinished(String path, String format, int quality) {
        setExportingUI(false);
        if (shareSelected) {
            shareContent(path, format);
        } else if (saveToFileSelected) {
            showFinishedSnackBar(path, format, quality);
        }
        // This must run before resetActionFlags, because it reads the flags to choose the action
        // label.
        dispatchExportToAnalytics(format, quality);
        resetActionFlags();
    }

    @Override
    public void exportError() {
        // A failed export shows a toast and returns to the non-exporting controls.
        Toast.makeText(this, getString(R.string.notif_export_failed), Toast.LENGTH_LONG).show();
        setExportingUI(false);
        resetActionFlags();
    }

    /**
     * Examples: share plus Messenger gives "Share FBM", share alone gives "Share", save alone
     * gives "Save". With no flag set, no event is sent.
     */
    private void dispatchExportToAnalytics(String format, int quality) {
        String action = null;
        if (shareSelected && fbMessengerShareSelected) {
            action = ANALYTICS_ACTION_SHARE_FBM;
        } else if (shareSelected) {
            action = ANALYTICS_ACTION_SHARE;
        } else if (saveToFileSelected){
            action = ANALYTICS_ACTION_SAVE;
        }
        if (action != null) {
            AnalyticsHelper.sendExportEvent(action, format, exportAspectRatio, exportEffect,
                    String.valueOf(quality));
        }
    }

    private void resetActionFlags() {
        saveToFileSelected = false;
        shareSelected = false;
        fbMessengerShareSelected = false;
    }

    /**
     * The default is animated. Only onResume asks for the unanimated switch.
     */
    private void setExportingUI(boolean exporting) {
        setExportingUI(exporting, true);
    }

    private void setExportingUI(boolean exporting, boolean animated) {
        lCircularProgress.showExportProgressControls(exporting);
        if (exporting) {
            lShareControls.hideControls(animated);
            // While exporting, the preview is seeked to 4000 and held paused. Afterwards it
            // resumes playing.
            lPreview.seekTo(4000);
            lPreview.pause();
        } else {
            lShareControls.showControls(animated);
            lPreview.start();
        }
    }

    //endregion

    //region sharing

    private void shareContent(String path, String format) {
        // Clears the export's outcome notification before leaving to the share target. The same
        // id is cancelled when the snackbar View action is tapped.
        ExportNotification.cancel(this, ExportNotification.ID_OUTCOME);
        // Formats other than "gif" and "mp4" do nothing here.
        switch (format) {
            case "gif":
                shareGIF(path);
                break;

            case "mp4":
                shareMP4(path);
                break;
        }
    }

    private void shareGIF(String path) {
        // A FileProvider content URI under the app's authority lets the receiving app read the
        // exported file.
        Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                BuildConfig.FILE_AUTHORITY, new File(path));
        if (fbMessengerShareSelected) {
            startShareIntentForFBMessenger(uri, "image/gif");
        } else {
            ShareUtils.startShareIntent(this, uri, "image/gif", getString(R.string.share_legend));
        }
    }

    private void startShareIntentForFBMessenger(Uri uri, String mimeType) {
        Timber.d("Share a %s at %s to FB Messenger", mimeType, uri);
        // The request code and reply-flow flag come from BaseActivity.
        ShareUtils.shareToFBMessenger(this, uri, mimeType,
                REQUEST_CODE_SHARE_TO_MESSENGER, isFBMessengerReplyFlow);
    }

    private void shareMP4(String path) {
        Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                BuildConfig.FILE_AUTHORITY, new File(path));
        ShareUtils.startShareIntent(this, uri, "video/mp4", getString(R.string.share_legend));
    }

    private void showFinishedSnackBar(final String path, final String format, int quality) {
        String message = getString(R.string.export_finished, format, quality);
        // The snackbar stays for 7000 ms. Its View action clears the outcome notification and then
        // opens the file in a viewer by format.
        Snackbar.make(lRoot, message, FINISHED_EXPORT_SNACKBAR_DURATION).setAction(R.string.view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportNotification.cancel(ShareActivity.this, ExportNotification.ID_OUTCOME);
                switch (format) {
                    case "gif":
                        viewGIF(path);
                        break;

                    case "mp4":
                        viewMP4(path);
                        break;
                }
            }
        }).show();
    }

    /**
     * Opens the exported GIF through a content URI with a view intent.
     */
    final void viewGIF(String path) {
        Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                BuildConfig.FILE_AUTHORITY, new File(path));
        ShareUtils.startViewIntent(ShareActivity.this, uri, "image/gif");
    }

    /**
     * Opens the exported MP4 the same way, with the video/mp4 type.
     */
    final void viewMP4(String path) {
        Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                BuildConfig.FILE_AUTHORITY, new File(path));
        ShareUtils.startViewIntent(ShareActivity.this, uri, "video/mp4");
    }

    //endregion

}
