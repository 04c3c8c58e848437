/*
 * Binds the settings dialog's two radio groups, five radio buttons and one note text from an
 * inflated dialog view into the fragment's fields, and clears those fields again on unbind. Each
 * lookup is required, so a layout missing any of these ids fails binding with the field named in
 * the message. bind has to run after the dialog layout is inflated, and unbind lets the fragment
 * drop every view reference once its view is destroyed.
 */
package com.meltatia.legend.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import text.intromaker.video.intro.R;

public class SettingsDialogFragment$$ViewBinder<T extends SettingsDialogFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rgAspectRatio, "field 'rgAspectRatio'");
    target.rgAspectRatio = finder.castView(view, R.id.rgAspectRatio, "field 'rgAspectRatio'");
    // The field is rgQuality but the id is rgExportQuality; the message names the field so a
    // failure points at the Java side.
    view = finder.findRequiredView(source, R.id.rgExportQuality, "field 'rgQuality'");
    target.rgQuality = finder.castView(view, R.id.rgExportQuality, "field 'rgQuality'");
    view = finder.findRequiredView(source, R.id.rbLarge, "field 'rbLarge'");
    target.rbLarge = finder.castView(view, R.id.rbLarge, "field 'rbLarge'");
    view = finder.findRequiredView(source, R.id.rbSquare, "field 'rbSquare'");
    target.rbSquare = finder.castView(view, R.id.rbSquare, "field 'rbSquare'");
    view = finder.findRequiredView(source, R.id.rb512p, "field 'rb512p'");
    target.rb512p = finder.castView(view, R.id.rb512p, "field 'rb512p'");
    view = finder.findRequiredView(source, R.id.rb720p, "field 'rb720p'");
    target.rb720p = finder.castView(view, R.id.rb720p, "field 'rb720p'");
    view = finder.findRequiredView(source, R.id.rb1080p, "field 'rb1080p'");
    target.rb1080p = finder.castView(view, R.id.rb1080p, "field 'rb1080p'");
    view = finder.findRequiredView(source, R.id.tvVideoExportOnly, "field 'tvVideoExportOnly'");
    target.tvVideoExportOnly = finder.castView(view, R.id.tvVideoExportOnly, "field 'tvVideoExportOnly'");
  }

  /**
   * Sets all eight fields to null, so any fragment method that touches a view after unbinding
   * would hit a null reference.
   */
  @Override public void unbind(T target) {
    target.rgAspectRatio = null;
    target.rgQuality = null;
    target.rbLarge = null;
    target.rbSquare = null;
    target.rb512p = null;
    target.rb720p = null;
    target.rb1080p = null;
    target.tvVideoExportOnly = null;
  }
}
