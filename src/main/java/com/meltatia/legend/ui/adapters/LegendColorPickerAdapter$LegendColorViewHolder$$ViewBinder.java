/*
 * Fills the color holder's text sample and two view samples by looking up their ids in the item
 * view. unbind sets all three fields back to null.
 */
package com.meltatia.legend.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import text.intromaker.video.intro.R;

public class LegendColorPickerAdapter$LegendColorViewHolder$$ViewBinder<T extends LegendColorPickerAdapter.LegendColorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTextColorSample, "field 'tvTextColorSample'");
    // castView converts the found view to the TextView field type. The quoted field name labels
    // any lookup or cast error.
    target.tvTextColorSample = finder.castView(view, R.id.tvTextColorSample, "field 'tvTextColorSample'");
    view = finder.findRequiredView(source, R.id.vBackgroundSample, "field 'vBackgroundSample'");
    // Both sample fields are plain View, so no cast is needed and the found view is assigned as
    // is.
    target.vBackgroundSample = view;
    view = finder.findRequiredView(source, R.id.vForegroundSample, "field 'vForegroundSample'");
    target.vForegroundSample = view;
  }

  @Override public void unbind(T target) {
    target.tvTextColorSample = null;
    target.vBackgroundSample = null;
    target.vForegroundSample = null;
  }
}
