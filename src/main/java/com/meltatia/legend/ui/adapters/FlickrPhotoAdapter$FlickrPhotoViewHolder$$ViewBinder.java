/*
 * Fills the photo holder's ivPhoto field by looking up its id in the item view, and clears it
 * again in unbind.
 */
package com.meltatia.legend.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import text.intromaker.video.intro.R;

public class FlickrPhotoAdapter$FlickrPhotoViewHolder$$ViewBinder<T extends FlickrPhotoAdapter.FlickrPhotoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
  }

  @Override public void unbind(T target) {
    target.ivPhoto = null;
  }
}
