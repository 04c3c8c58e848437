/*
 * Attaches the share screen's views to a ShareActivity and routes its clicks there. bind looks up
 * each required view by id in the source and stores the cast view in the matching field. It also
 * gives the preview, tune button and cancel-export button debouncing click listeners that call the
 * activity's handlers. The views must already exist when bind runs, which is why ShareActivity
 * calls it right after setContentView. unbind later drops the seven field references.
 */
package com.meltatia.legend.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import text.intromaker.video.intro.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lRoot, "field 'lRoot'");
    target.lRoot = finder.castView(view, R.id.lRoot, "field 'lRoot'");
    view = finder.findRequiredView(source, R.id.rvLegendColorPicker, "field 'rvLegendColorPicker'");
    target.rvLegendColorPicker = finder.castView(view, R.id.rvLegendColorPicker, "field 'rvLegendColorPicker'");
    view = finder.findRequiredView(source, R.id.rvEffectPicker, "field 'rvEffectPicker'");
    target.rvEffectPicker = finder.castView(view, R.id.rvEffectPicker, "field 'rvEffectPicker'");
    // This description names both the field and the click method, so a missing preview view
    // reports both uses in the lookup failure.
    view = finder.findRequiredView(source, R.id.lPreview, "field 'lPreview' and method 'onPreviewClick'");
    target.lPreview = finder.castView(view, R.id.lPreview, "field 'lPreview'");
    // The debouncing listener forwards the clicked view to onPreviewClick, which toggles playback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPreviewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lCircularProgress, "field 'lCircularProgress'");
    target.lCircularProgress = finder.castView(view, R.id.lCircularProgress, "field 'lCircularProgress'");
    view = finder.findRequiredView(source, R.id.lShareControls, "field 'lShareControls'");
    target.lShareControls = finder.castView(view, R.id.lShareControls, "field 'lShareControls'");
    view = finder.findRequiredView(source, R.id.pbEffectProgress, "field 'pbEffectProgress'");
    target.pbEffectProgress = finder.castView(view, R.id.pbEffectProgress, "field 'pbEffectProgress'");
    // The tune and cancel-export buttons are looked up only to attach click listeners. No field
    // holds them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btnTune, "method 'onTuneAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTuneAction();
      }
    });
    view = finder.findRequiredView(source, R.id.btnCancelExport, "method 'onCancelExportAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelExportAction();
      }
    });
  }

  /**
   * Only the field references are nulled here. Listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.lRoot = null;
    target.rvLegendColorPicker = null;
    target.rvEffectPicker = null;
    target.lPreview = null;
    target.lCircularProgress = null;
    target.lShareControls = null;
    target.pbEffectProgress = null;
  }
}
