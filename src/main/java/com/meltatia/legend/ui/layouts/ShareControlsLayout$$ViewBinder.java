/*
 * For each of the share, save-to-file and messenger buttons, this binder finds the view, stores it
 * in the layout's field and attaches a debounced click listener that calls the matching handler:
 * generalShare, saveToFile or fbMessengerShare. The messenger button uses the separate
 * FbMessengerShareClickListener class, and the other two use anonymous listeners. unbind clears
 * only the fields and leaves the listeners on the views.
 */
package com.meltatia.legend.ui.layouts;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import text.intromaker.video.intro.R;

/**
 * Binds the three buttons of ShareControlsLayout and routes their clicks to its handler methods.
 */
public class ShareControlsLayout$$ViewBinder<T extends ShareControlsLayout> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The message names both the field and the handler because this one view serves both.
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'generalShare'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    // target is declared final so the anonymous listener can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.generalShare(clickedView);
      }
    });
    // Every view is required; a layout without one of the ids fails binding with the field and
    // method named.
    view = finder.findRequiredView(source, R.id.btnSaveToFile, "field 'btnSaveToFile' and method 'saveToFile'");
    target.btnSaveToFile = finder.castView(view, R.id.btnSaveToFile, "field 'btnSaveToFile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.saveToFile(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btnFbMessengerShare, "field 'btnFbMessengerShare' and method 'fbMessengerShare'");
    target.btnFbMessengerShare = finder.castView(view, R.id.btnFbMessengerShare, "field 'btnFbMessengerShare'");
    // Passes the binder and the target so the shared listener class can call the target's handler.
    view.setOnClickListener(new FbMessengerShareClickListener(this, target));
  }

  /**
   * Only the fields are cleared; the views still hold their click listeners.
   */
  @Override public void unbind(T target) {
    target.btnShare = null;
    target.btnSaveToFile = null;
    target.btnFbMessengerShare = null;
  }
}
