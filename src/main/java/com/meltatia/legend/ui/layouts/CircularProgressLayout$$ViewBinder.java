/*
 * Binds CircularProgressLayout's progress text, progress bar and cancel button from its inflated
 * children, and nulls them again on unbind. Each lookup is required, so a missing id fails binding
 * with the field named in the message.
 */
package com.meltatia.legend.ui.layouts;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import text.intromaker.video.intro.R;

public class CircularProgressLayout$$ViewBinder<T extends CircularProgressLayout> implements ViewBinder<T> {
  /**
   * Here source is the layout itself, because CircularProgressLayout calls ButterKnife.bind(this)
   * after inflating its children into itself.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvExportProgress, "field 'tvExportProgress'");
    target.tvExportProgress = finder.castView(view, R.id.tvExportProgress, "field 'tvExportProgress'");
    view = finder.findRequiredView(source, R.id.pbExportProgress, "field 'pbExportProgress'");
    target.pbExportProgress = finder.castView(view, R.id.pbExportProgress, "field 'pbExportProgress'");
    view = finder.findRequiredView(source, R.id.btnCancelExport, "field 'btnCancelExport'");
    target.btnCancelExport = finder.castView(view, R.id.btnCancelExport, "field 'btnCancelExport'");
  }

  @Override public void unbind(T target) {
    target.tvExportProgress = null;
    target.pbExportProgress = null;
    target.btnCancelExport = null;
  }
}
