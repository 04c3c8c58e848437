/*
 * Searches Flickr for photos, shows the results in a grid and returns one chosen photo as a
 * downloaded file. The keyboard's search action calls performSearch. Its FlickrClient result
 * arrives as an event on FlickrClientBus while the activity is resumed and fills
 * FlickrPhotoAdapter. Picking a photo starts DownloadImageHelper, which saves it under dirPath and
 * filename and then calls onDLImageSuccess or onDLImageError. Success returns the file's uri with
 * RESULT_OK and finishes, while btCancel returns RESULT_CANCELED. A spinner view covers the search
 * and a progress dialog covers the download.
 */
package com.meltatia.legend.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.meltatia.legend.LegendConfig;
import com.meltatia.legend.clients.FlickrClient;
import com.meltatia.legend.events.FlickrClientBus;
import com.meltatia.legend.helpers.DownloadImageHelper;
import com.meltatia.legend.models.FlickrPhotoModel;
import com.meltatia.legend.services.ExportService;
import com.meltatia.legend.ui.adapters.FlickrPhotoAdapter;
import com.meltatia.legend.ui.adapters.FlickrPhotoAdapter.OnPhotoSelected;
import com.meltatia.legend.utils.FileUtils;

import timber.log.Timber;

import java.io.File;
import java.util.List;

import android.content.DialogInterface;
import text.intromaker.video.intro.R;

public class FlickrSearchActivity extends AppCompatActivity implements DownloadImageHelper.Listener, OnPhotoSelected
{

    /**
     * Optional extras naming the folder and file for the downloaded photo; onCreate fills in
     * defaults for whichever is absent.
     */
    public static final String EXTRA_IMAGE_SAVE_DIR_PATH = "com.meltatia.legend.extras.IMAGE_SAVE_DIR_PATH";
    public static final String EXTRA_IMAGE_SAVE_NAME = "com.meltatia.legend.extras.IMAGE_SAVE_NAME";
    public static final int REQUEST_CODE = 348;
    private static final int COLUMN_COUNT = 3;

    // Services
    DownloadImageHelper downloadImageHelper;

    // Animation
    private Animation progressAnimation;

    // Data
    private FlickrPhotoAdapter flickrPhotoAdapter;
    /**
     * Both stay null when the launching intent has no extras at all; the defaults apply only when
     * a bundle exists but lacks a key.
     */
    private String dirPath;
    private String filename;
    private ProgressDialog progressDialog;

    // Views
    @Bind(R.id.rvFlickrPhotos)
    RecyclerView rvFlickrPhotos;

    @Bind(R.id.etSearch)
    EditText etSearch;

    @Bind(R.id.lSearchBoxContainer)
    LinearLayout lSearchBoxContainer;

    @Bind(R.id.lRoot)
    RelativeLayout lRoot;

    @Bind(android.R.id.progress)
    View progressView;
    @Bind(R.id.btCancel)
    Button btCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr_search);
        ButterKnife.bind(this);

        // Retrieve data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dirPath = bundle.getString(EXTRA_IMAGE_SAVE_DIR_PATH, LegendConfig.getAppCache(this));
            // Example: with a bundle holding only a folder, the name falls back to
            // FileUtils.getDateStringForFileName().
            filename = bundle.getString(EXTRA_IMAGE_SAVE_NAME, FileUtils.getDateStringForFileName());
        }


        // Animation
        progressAnimation =
                AnimationUtils.loadAnimation(this, R.anim.spinner_rotation);

        // Init views
        setUpFlickrPhotosList();
        setUpSearchBox();
    }

    private void setUpFlickrPhotosList()
    {
        // The final true reverses the layout, so the grid fills from the bottom upward with
        // COLUMN_COUNT photos per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, COLUMN_COUNT, LinearLayoutManager.VERTICAL, true);
        rvFlickrPhotos.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that adapter changes never alter the list's own size, so it can skip
        // re-measuring itself.
        rvFlickrPhotos.setHasFixedSize(true);
        flickrPhotoAdapter = new FlickrPhotoAdapter();
        flickrPhotoAdapter.setOnPhotoSelectedListener(this);
        rvFlickrPhotos.setAdapter(flickrPhotoAdapter);
    }

    private void setUpSearchBox()
    {
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action starts a query; other editor actions pass through
                // untouched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(etSearch.getText().toString());
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });
    }

    @Override
    protected void onPause()
    {
        // Results posted on FlickrClientBus while the activity is paused are not delivered here;
        // register in onResume and unregister in onPause must stay paired.
        FlickrClientBus.getInstance().unregister(this);
        super.onPause();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        FlickrClientBus.getInstance().register(this);

        Timber.d("ExportService running: %s", ExportService.isRunning);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the screen dismisses only the download dialog; the download and its callbacks
        // keep running.
        cancelDownloadProgress();
    }

    /**
     * -------------------------------------------------------------------
     * Search
     * -------------------------------------------------------------------
     */

    final void performSearch(String keyword)
    {
        showProgress();

        // The arguments 1 and 42 are passed to FlickrClient unchanged, and each successful search
        // replaces the adapter's list through flickrSuccess.
        FlickrClient.getInstance().doFlickrSearch(
                keyword,
                1,
                42
        );
    }

    @Subscribe
    public void flickrSuccess(FlickrClientBus.FlickrSuccessEvent flickrSearchEvent)
    {
        // The spinner is hidden before the null check, so it stops even when the response has no
        // photo list; the grid then keeps its previous results.
        hideProgress();
        List<FlickrPhotoModel> flickrPhotoModels = flickrSearchEvent.flickrPhotoSearchResponse.photos.photo;
        if (flickrPhotoModels != null) {
            Timber.d("Successfully get flickr photos list");
            updateFlickrData(flickrPhotoModels);
        }
    }

    @Subscribe
    public void flickrError(FlickrClientBus.FlickrFailureEvent flickrFailEvent)
    {
        hideProgress();
        Timber.e("Flickr client error: %s", flickrFailEvent.error.getMessage());

        // Previous results stay in the grid; only a long toast reports the failure.
        Toast.makeText(this,
                getString(R.string.flickr_search_error),
                Toast.LENGTH_LONG
        ).show();
    }

    private void updateFlickrData(List<FlickrPhotoModel> flickrPhotoModels)
    {
        // The whole list is swapped and redrawn with notifyDataSetChanged rather than with
        // per-item updates.
        flickrPhotoAdapter.setFlickrPhotos(flickrPhotoModels);
        flickrPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * -------------------------------------------------------------------
     * Photo selected
     * -------------------------------------------------------------------
     */

    @Override
    public void onPhotoSelected(FlickrPhotoModel flickrPhotoModel)
    {
        String photoUrl = flickrPhotoModel.getPhotoUrlDefaultSize();
        Timber.d("Photo selected, url: %s", photoUrl);
        startImageDownload(photoUrl);
    }

    private void startImageDownload(String url)
    {
        showDownloadProgress();
        // A new helper is created for each selection, and this activity is its listener until the
        // dialog's cancel clears it.
        downloadImageHelper = new DownloadImageHelper();
        downloadImageHelper.registerListener(this);
        downloadImageHelper.downloadImageAndSave(this, url, dirPath, filename);
    }

    @Override
    public void onDLImageSuccess(File downloadedFile)
    {
        cancelDownloadProgress();
        setResultAndFinish(downloadedFile);
    }

    @Override
    public void onDLImageError(String msg)
    {
        cancelDownloadProgress();

        Timber.e(msg);
        Toast.makeText(this,
                R.string.flickr_search_error,
                Toast.LENGTH_LONG
        ).show();
    }

    private void setResultAndFinish(File downloadedFile)
    {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(downloadedFile));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * -------------------------------------------------------------------
     * Download progress
     * -------------------------------------------------------------------
     */

    private void showDownloadProgress()
    {
        // The dialog is indeterminate and cancelable. Cancelling it, for example with back, clears
        // the helper's listener, so that download's result no longer finishes the activity or
        // shows an error.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.flickr_download_progress), true, true, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                downloadImageHelper.clearListener();
            }
        });
    }

    /**
     * Safe to call repeatedly: the field is cleared after the first dismiss. Dismissing, unlike the
     * user's cancel, keeps the download's listener, so a download still running is handed back.
     */
    private void cancelDownloadProgress()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * -------------------------------------------------------------------
     * UI search
     * -------------------------------------------------------------------
     */

    private void showProgress()
    {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            // The spin animation from R.anim.spinner_rotation runs only while the view is visible;
            // hideProgress clears it before hiding the view.
            progressView.startAnimation(progressAnimation);
        }
    }

    private void hideProgress()
    {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btCancel)
    public void cancel()
    {
        // Reached from btCancel through the binder's debounced click listener.
        setResult(RESULT_CANCELED);
        finish();
    }

}
