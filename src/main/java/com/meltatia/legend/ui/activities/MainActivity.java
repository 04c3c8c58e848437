/*
 * Drives the editing screen where the user types a legend text and optionally attaches an image,
 * then moves on to ShareActivity. Text and media path live in sxDirectorInput.project: text is
 * written on pause and before the next step, and read back when the activity is restored. Images
 * come from the picker, the camera or the search activity, and every source is cropped with UCrop
 * to the aspect ratio from exportPrefHelper before the project records the result. photoCaptureURI
 * carries the camera target from launch to result and survives recreation through the saved state.
 * Views must be bound in onCreate before any other method touches them.
 */
package com.meltatia.legend.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.intromakeruntils.untils.Start;
import com.squareup.picasso.Picasso;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.helpers.RateThisAppHelper;
import com.meltatia.legend.ui.layouts.SquaredFrameLayout;
import com.meltatia.legend.ui.layouts.ToolbeltLayout;
import com.meltatia.legend.utils.CommonUtils;
import com.meltatia.legend.utils.DeviceUtils;
import com.meltatia.legend.utils.FileUtils;
import com.meltatia.legend.utils.IntentUtils;
import com.meltatia.legend.utils.UiUtils;
import com.yalantis.ucrop.UCrop;

import timber.log.Timber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import text.intromaker.video.intro.R;

public class MainActivity extends BaseActivity implements ToolbeltLayout.OnToolbeltActionListener {

    /**
     * Request codes let onActivityResult tell the sources apart, so they must differ from each
     * other, from FlickrSearchActivity.REQUEST_CODE and from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_IMAGE_PICK = 2454;
    private static final int REQUEST_IMAGE_CAPTURE = 2453;

    private static final long ANIM_DURATION_CONTENT_RESIZE = 400;
    private static final long ANIM_DURATION_CONTENT = 500;
    private static final long ANIM_DURATION_TOPBUTTON = 400;
    private static final int ANIM_DURATION_FAB = 400;
    /**
     * Start delays in milliseconds: the short one staggers the status text, feedback and top
     * button, and the long one staggers the toolbelt and the content.
     */
    public static final int ANIM_START_DELAY = 300;
    public static final int ANIM_START_DELAY_LONG = 700;

    private static final int VIDEO_DURATION_LIMIT = 6;

    @Bind(R.id.btnStepBack) Button btnStepBack;
    @Bind(R.id.btnFeedback) Button btnFeedback;
    @Bind(R.id.etLegendText) EditText etLegendText;
    @Bind(R.id.tvStatusText) TextView tvStatusText;
    @Bind(R.id.ivLegendMedia) ImageView ivLegendMedia;
    @Bind(R.id.lLegendSquare) SquaredFrameLayout lLegendSquare;
    @Bind(R.id.lRoot) RelativeLayout lRoot;
    @Bind(R.id.lMediaToolbelt) ToolbeltLayout lToolbelt;

    private static final String EXTRA_PHOTO_CAPTURE_URI = "com.meltatia.legend.extras.PHOTO_CAPTURE_URI";
    /**
     * Set when the camera is launched and read when its result arrives; it stays null if no
     * capture was started.
     */
    private Uri photoCaptureURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, and binding must finish before
        // checkReplyFromMessengerApp touches btnStepBack.
        setContentView(R.layout.activity_main);
        Start.run(this,"intro_maker");
        ButterKnife.bind(this);

        checkReplyFromMessengerApp(getIntent());
        setupLegendTextCustomFont();

        // Only a fresh start gets a new quote; on recreation onRestoreInstanceState decides the
        // text.
        if (savedInstanceState == null) {
            setLegendTextWithRandomQuote();
        }
        lToolbelt.setOnToolbeltActionListener(this);
        // The intro animation waits for the first pre-draw pass, when the views have been laid
        // out.
        setUpPreDrawBindings();
        rateThisAppSetup();
    }

    private void rateThisAppSetup() {
        RateThisAppHelper.onCreate(this);
        RateThisAppHelper.showRateDialogIfNeeded(this);
    }

    private void checkReplyFromMessengerApp(Intent intent) {
        // An ACTION_PICK launch sets the inherited isFBMessengerReplyFlow flag and reveals the
        // step-back button, which stays hidden otherwise.
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            Timber.d("Reply from messenger app");
            isFBMessengerReplyFlow = true;
            btnStepBack.setVisibility(View.VISIBLE);
        }
    }

    private void setupLegendTextCustomFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Gibson-SemiBold.ttf");
        etLegendText.setTypeface(typeface);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera may outlive this instance, so the capture URI goes with the saved state.
        outState.putParcelable(EXTRA_PHOTO_CAPTURE_URI, photoCaptureURI);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This yields null when no capture happened, because null was stored under the key.
        photoCaptureURI = savedInstanceState.getParcelable(EXTRA_PHOTO_CAPTURE_URI);

        // Restore legend text
        String previousLegendText = sxDirectorInput.project.getLegendText();
        // A saved text that is missing, empty or exactly one of the quotes is replaced by a fresh
        // random quote, so a restored quote may change; custom text is restored as typed.
        if (previousLegendText == null || previousLegendText.isEmpty() || isRandomQuote(previousLegendText)) {
            setLegendTextWithRandomQuote();
            etLegendText.clearFocus();
        } else {
            etLegendText.setText(previousLegendText);
            etLegendText.clearFocus();
        }

        // Restore legend media
        if (sxDirectorInput.project.getMediaFilePath() != null) {
            // The stored path goes through File and back to a String, and is parsed as a URI with
            // no scheme.
            Uri previousMediaUri = Uri.parse(String.valueOf(new File(sxDirectorInput.project.getMediaFilePath())));
            ivLegendMedia.setImageURI(previousMediaUri);
        }

    }

    @OnTextChanged(value = R.id.etLegendText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    @SuppressWarnings("UnusedDeclaration")
    public void onTextChanged(Editable editable) {
        // Remaining characters are the configured maximum minus the current length, e.g. a maximum
        // of 100 with 30 typed shows "70"; nothing here keeps it from going below zero.
        int remaining = getResources().getInteger(R.integer.text_max_length) - editable.length();
        tvStatusText.setText(String.valueOf(remaining));
    }

    private void setLegendTextWithRandomQuote() {
        String randomQuote = pickRandomQuote();
        // setText fires the after-change watcher, so the counter updates before the quote is
        // saved.
        etLegendText.setText(randomQuote);
        saveLegendText();

    }

    private void saveLegendText() {
        String legendText = etLegendText.getText().toString();
        // Whitespace-only text is not stored; the field reverts to the text last saved in the
        // project.
        if (legendText.trim().isEmpty()) {
            etLegendText.setText(sxDirectorInput.project.getLegendText());
            etLegendText.clearFocus();
        } else {
            Timber.d("Save text in legend model");
            sxDirectorInput.project.setLegendText(legendText);
        }
    }

    private String pickRandomQuote() {
        String[] quotes = getResources().getStringArray(R.array.quotes);
        // nextInt gives an index from 0 to length minus 1, and throws if the quotes array is
        // empty.
        int num = new Random().nextInt(quotes.length);
        return quotes[num];
    }

    private boolean isRandomQuote(String previousLegendText) {
        String[] quotes = getResources().getStringArray(R.array.quotes);
        List<String> quotesList = Arrays.asList(quotes);
        // Exact, case-sensitive match against the quote list, so an edited quote counts as custom
        // text.
        return quotesList.contains(previousLegendText);
    }

    private void setUpPreDrawBindings() {
        lRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the animation runs only on the first frame;
                // returning true lets that frame draw.
                lRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                startIntroAnimation();
                return true;
            }
        });
    }

    /**
     * Each view is first moved off its resting place and then animated back to a translation of
     * zero, in a staggered order.
     */
    final void startIntroAnimation() {
        toggleTopButton(btnStepBack, true);

        // The toolbelt starts two FAB sizes below its place and overshoots on the way back.
        lToolbelt.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
        lToolbelt.animate()
                .translationY(0)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .setStartDelay(ANIM_START_DELAY_LONG)
                .setDuration(ANIM_DURATION_FAB)
                .start();

        tvStatusText.setTranslationY(UiUtils.dpToPx(30));
        // ViewPropertyAnimator starts by itself on the next frame, so these chains run without an
        // explicit start().
        tvStatusText.animate()
                .translationY(0)
                .setDuration(ANIM_DURATION_FAB)
                .setStartDelay(ANIM_START_DELAY);

        btnFeedback.setTranslationY(UiUtils.dpToPx(30));
        btnFeedback.animate()
                .translationY(0)
                .setDuration(ANIM_DURATION_FAB)
                .setStartDelay(ANIM_START_DELAY);

        lLegendSquare.setTranslationY(UiUtils.getScreenHeight(this));
        lLegendSquare.animate()
                .translationY(0)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_CONTENT)
                .setStartDelay(ANIM_START_DELAY_LONG);

        etLegendText.setTranslationY(UiUtils.getScreenHeight(this));
        etLegendText.animate()
                .translationY(0)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_CONTENT)
                .setStartDelay(ANIM_START_DELAY_LONG);
    }

    private void toggleTopButton(View view, boolean animAppear) {
        // The offset is negative, the height of a normal button upward: appearing goes from that
        // offset to 0, disappearing goes from 0 to the offset.
        final int size = -getResources().getDimensionPixelOffset(R.dimen.button_height_normal);
        view.setTranslationY(animAppear ? size : 0);
        view.animate()
                .translationY(animAppear ? 0 : size)
                .setInterpolator(DECCELERATE_INTERPOLATOR)
                .setDuration(ANIM_DURATION_TOPBUTTON)
                .setStartDelay(ANIM_START_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ratio is read again on every resume, so a preference changed elsewhere is shown on
        // return.
        updateAspectRatioFromPrefs();
    }

    private void updateAspectRatioFromPrefs() {
        String aspectRatio = exportPrefHelper.getAspectRatio();
        float[] ratio;
        // "large" selects 16:9; any other value falls back to 1:1. beginCrop uses the same rule,
        // so crops match the preview frame.
        if (aspectRatio.equals("large")) {
            ratio = new float[]{16f, 9f};
        } else {
            ratio = new float[]{1f, 1f};
        }
        lLegendSquare.setRatio(ratio[0], ratio[1]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the project text current when the user leaves the screen by any
        // route.
        saveLegendText();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open toolbelt and only leaves the screen when it is already closed.
        if (lToolbelt.isOpened()) {
            lToolbelt.closeToolbelt(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when we're ready to go to next step
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onNextStep() {
        // The text is saved before leaving, so the next activity reads the current text from the
        // project.
        saveLegendText();
        startNextActivity(this, ShareActivity.class);
    }

    @SuppressWarnings("UnusedDeclaration")
    @OnClick(R.id.lRoot)
    public void rootClick() {
        lToolbelt.closeToolbelt(true);
    }

    @SuppressWarnings("UnusedDeclaration")
    @OnClick(R.id.btnStepBack)
    public void backToFbMessenger(View view) {
        // Calls the superclass directly, skipping this class's toolbelt check.
        super.onBackPressed();
    }

    @SuppressWarnings("UnusedDeclaration")
    @OnClick(R.id.btnFeedback)
    public void sendFeedback(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        final EditText text = (EditText) container.findViewById(R.id.etFeedback);
        builder.setView(container);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = IntentUtils.getViewIntent(Uri.parse("http://support.example/"), null);
                // Starts the help link only when some app can handle it, avoiding
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String comment = text.getText().toString();
                // An empty comment sends nothing; a whitespace-only comment is still sent.
                if (!comment.isEmpty()) {
                    String to = getString(R.string.mail_feedback_recipient);
                    String subject = getString(R.string.mail_feedback_subject);
                    // Device details fill the body format string and are appended after the user's
                    // comment.
                    String additionalInfo = getString(R.string.mail_feedback_body, DeviceUtils.getDeviceName(),
                            DeviceUtils.getAndroidVersion(), DeviceUtils.getBuildName(), DeviceUtils.getLanguage(),
                            DeviceUtils.getAppVersion());
                    String body = comment + additionalInfo;
                    CommonUtils.sendEmail(MainActivity.this, to, subject, body);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onPickMediaAction() {
        // Asks any openable content provider for an image, wrapped in a chooser with the pick hint
        // as title.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.hint_pick_media_from_disk)), REQUEST_IMAGE_PICK);
    }

    @Override
    public void onCapturePhotoAction() {
        Intent takeCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is only named here, not created; the camera writes to it through EXTRA_OUTPUT.
        File photoFile = createCaptureImageFile();
        // The URI is stored before launch because the result intent is not used to locate the
        // photo.
        photoCaptureURI = Uri.fromFile(photoFile);
        takeCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoCaptureURI);

        try {
            // Without a camera app the exception is swallowed, and photoCaptureURI keeps the
            // unused file URI.
            startActivityForResult(takeCaptureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException anfe) {
            // Do nothing for now
        }
    }

    private File createCaptureImageFile() {
        // Locale.US keeps the digits ASCII; the name has second resolution, so two captures in the
        // same second share one file.
        String photoNameWithDate = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictureDirectory, photoNameWithDate + ".jpg");
    }

    @Override
    public void onSearchAction() {
        Intent intent = new Intent(this, FlickrSearchActivity.class);
        // The search activity saves its image in the app cache under a date-based name.
        intent.putExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_DIR_PATH, LegendConfig.getAppCache(this));
        intent.putExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_NAME, FileUtils.getDateStringForFileName());
        // The request code is also checked in onActivityResult to route search results into the
        // crop flow.
        startActivityForResult(intent, FlickrSearchActivity.REQUEST_CODE);
    }

    @Override
    public void onDeleteMediaAction() {
        // clearPreviousMedia reads the path still held by the project, so it must run before the
        // project is switched to text mode.
        clearPreviousMedia();
        ivLegendMedia.setImageDrawable(null);
        sxDirectorInput.project.setupLegendForText();
        setLegendTextWithRandomQuote();
        etLegendText.clearFocus();
    }

    private void clearPreviousMedia() {
        String previousMedia = sxDirectorInput.project.getMediaFilePath();
        if (previousMedia != null) {
            File oldMedia = new File(previousMedia);
            // A failed delete is only logged and does not stop the reset.
            boolean deleted = oldMedia.delete();
            if (!deleted) {
                Timber.e("Can't delete %s", previousMedia);
            }
        }
    }

    @Override
    public void onStartAction() {
        // The toolbelt's start action takes the same path as the next step.
        onNextStep();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult with requestCode %s, resultCode %s, data %s", requestCode, resultCode, data);

        // Only RESULT_OK results are routed; picker and search results share one branch because
        // both return the image as the intent data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_PICK || requestCode == FlickrSearchActivity.REQUEST_CODE) {
                // Non camera-intent images
                Uri uri = data.getData();
                if (uri != null) {
                    beginCrop(uri);
                } else {
                    Toast.makeText(this, R.string.error_background_pick, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The captured photo is registered with the media store and then cropped from the
                // same file URI.
                CommonUtils.addFileToMediaStore(this, photoCaptureURI);
                beginCrop(photoCaptureURI);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCrop(data);
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void beginCrop(Uri source) {
        // The cropped output goes to a new random cache file, so the source file is never
        // overwritten.
        Uri destination = FileUtils.getRandomCachedFile(this);

        String aspectRatio = exportPrefHelper.getAspectRatio();
        float[] ratio;
        if (aspectRatio.equals("large")) {
            ratio = new float[]{16f, 9f};
        } else {
            ratio = new float[]{1f, 1f};
        }
        UCrop.Options options = new UCrop.Options();
        // Bottom controls are hidden, so the user cannot change the fixed aspect ratio; the bars
        // use the app colors.
        options.setHideBottomControls(true);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.style_color_primary_dark));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.style_color_accent));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.style_color_primary));
        UCrop.of(source, destination)
                .withAspectRatio(ratio[0], ratio[1])
                .withOptions(options)
                .start(this);
    }

    private void handleCrop(Intent data) {
        Uri resultUri = UCrop.getOutput(data);

        if (resultUri != null) {
            // The old media file is deleted only after a crop succeeds, so a failed crop keeps the
            // current image.
            clearPreviousMedia();
            Picasso.with(this)
                    .load(resultUri)
                    .fit()
                    .centerCrop()
                    .into(ivLegendMedia);

            // The project records the local path of the cropped file, which onRestoreInstanceState
            // later reads back.
            sxDirectorInput.project.setupLegendForImage(resultUri.getPath());
        } else {
            Toast.makeText(this, R.string.error_background_pick, Toast.LENGTH_LONG).show();
        }
    }

    private void handleCropError(Intent result) {
        // The error may be null; the toast is shown either way.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Timber.e(cropError, cropError.getMessage());
        }
        Toast.makeText(this, R.string.error_background_pick, Toast.LENGTH_SHORT).show();
    }

}
