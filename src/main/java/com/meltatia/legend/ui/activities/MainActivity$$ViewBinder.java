/*
 * Connects MainActivity's layout to the activity. bind looks up each required view in the source,
 * casts it into the matching field, and wires the text watcher and click listeners that call back
 * into the activity. unbind then nulls the same eight fields, so it pairs with an earlier bind
 * over the same set of views.
 */
package com.meltatia.legend.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import text.intromaker.video.intro.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the layout lacks the id. The found
    // view is both cast into the field and kept in view so a listener can be attached to it.
    view = finder.findRequiredView(source, R.id.etLegendText, "field 'etLegendText' and method 'onTextChanged'");
    target.etLegendText = finder.castView(view, R.id.etLegendText, "field 'etLegendText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Only the after-change callback forwards to the activity, passing the whole Editable; the
      // other two callbacks do nothing.
      @Override
      public void afterTextChanged(Editable p0) {
        target.onTextChanged(p0);
      }
    });
    target.ivLegendMedia = finder.castView(finder.findRequiredView(source, R.id.ivLegendMedia, "field 'ivLegendMedia'"), R.id.ivLegendMedia, "field 'ivLegendMedia'");
    view = finder.findRequiredView(source, R.id.btnStepBack, "field 'btnStepBack' and method 'backToFbMessenger'");
    target.btnStepBack = finder.castView(view, R.id.btnStepBack, "field 'btnStepBack'");
    // Debouncing drops a second click that arrives before the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToFbMessenger(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnFeedback, "field 'btnFeedback' and method 'sendFeedback'");
    target.btnFeedback = finder.castView(view, R.id.btnFeedback, "field 'btnFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendFeedback(p0);
      }
    });
    target.tvStatusText = finder.castView(finder.findRequiredView(source, R.id.tvStatusText, "field 'tvStatusText'"), R.id.tvStatusText, "field 'tvStatusText'");
    target.lLegendSquare = finder.castView(finder.findRequiredView(source, R.id.lLegendSquare, "field 'lLegendSquare'"), R.id.lLegendSquare, "field 'lLegendSquare'");
    view = finder.findRequiredView(source, R.id.lRoot, "field 'lRoot' and method 'rootClick'");
    target.lRoot = finder.castView(view, R.id.lRoot, "field 'lRoot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The root click calls rootClick with no argument, unlike the two button handlers, which
        // receive the clicked view.
        target.rootClick();
      }
    });
    // Id lMediaToolbelt feeds field lToolbelt; the names differ, and only the id is used for the
    // lookup.
    target.lToolbelt = finder.castView(finder.findRequiredView(source, R.id.lMediaToolbelt, "field 'lToolbelt'"), R.id.lMediaToolbelt, "field 'lToolbelt'");
  }

  @Override public void unbind(T target) {
    target.etLegendText = null;
    target.ivLegendMedia = null;
    target.btnStepBack = null;
    target.btnFeedback = null;
    target.tvStatusText = null;
    target.lLegendSquare = null;
    target.lRoot = null;
    target.lToolbelt = null;
  }
}
