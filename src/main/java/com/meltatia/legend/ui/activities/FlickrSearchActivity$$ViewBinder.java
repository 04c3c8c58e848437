/*
 * Binds FlickrSearchActivity's views. bind looks up each required view in source by id, casts it
 * to its field's type and assigns it, then wires btCancel clicks to target.cancel(). unbind sets
 * the fields back to null.
 */
package com.meltatia.legend.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import text.intromaker.video.intro.R;

public class FlickrSearchActivity$$ViewBinder<T extends FlickrSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.rvFlickrPhotos = finder.castView(finder.findRequiredView(source, R.id.rvFlickrPhotos, "field 'rvFlickrPhotos'"), R.id.rvFlickrPhotos, "field 'rvFlickrPhotos'");
        target.etSearch = finder.castView(finder.findRequiredView(source, R.id.etSearch, "field 'etSearch'"), R.id.etSearch, "field 'etSearch'");
        target.lSearchBoxContainer = finder.castView(finder.findRequiredView(source, R.id.lSearchBoxContainer, "field 'lSearchBoxContainer'"), R.id.lSearchBoxContainer, "field 'lSearchBoxContainer'");
        target.lRoot = finder.castView(finder.findRequiredView(source, R.id.lRoot, "field 'lRoot'"), R.id.lRoot, "field 'lRoot'");
        // progressView is kept as a plain View, so it is assigned without a cast.
        target.progressView = finder.findRequiredView(source, android.R.id.progress, "field 'progressView'");
        View view = finder.findRequiredView(source, R.id.btCancel, "field 'btCancel' and method 'cancel'");
        target.btCancel = finder.castView(view, R.id.btCancel, "field 'btCancel'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not run cancel twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    /**
     * The click listener set in bind stays on the button.
     */
    @Override public void unbind(T target) {
        target.rvFlickrPhotos = null;
        target.etSearch = null;
        target.lSearchBoxContainer = null;
        target.lRoot = null;
        target.progressView = null;
        target.btCancel = null;
    }
}
