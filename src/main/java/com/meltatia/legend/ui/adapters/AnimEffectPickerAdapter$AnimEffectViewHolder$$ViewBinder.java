/*
 * Fills the AnimEffectViewHolder's two view fields by looking up their ids in the item view, and
 * unbind sets both back to null.
 */
package com.meltatia.legend.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import text.intromaker.video.intro.R;

public class AnimEffectPickerAdapter$AnimEffectViewHolder$$ViewBinder<T extends AnimEffectPickerAdapter.AnimEffectViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vSelectBorder, "field 'vSelectBorder'");
    target.vSelectBorder = view;
    view = finder.findRequiredView(source, R.id.ivEffectAnim, "field 'ivEffectAnim'");
    // castView turns the found view into the ImageView field type, and the quoted field name
    // labels any lookup or cast error.
    target.ivEffectAnim = finder.castView(view, R.id.ivEffectAnim, "field 'ivEffectAnim'");
  }

  @Override public void unbind(T target) {
    target.vSelectBorder = null;
    target.ivEffectAnim = null;
  }
}
