/*
 * Forwards debounced clicks on the messenger share button to the layout's fbMessengerShare
 * handler, so a rapid repeat click is dropped instead of acting twice.
 */
package com.meltatia.legend.ui.layouts;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class FbMessengerShareClickListener extends DebouncingOnClickListener {
  final ShareControlsLayout$$ViewBinder binder;

  final ShareControlsLayout target;

  FbMessengerShareClickListener(ShareControlsLayout$$ViewBinder binder,
      ShareControlsLayout target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View clickedView) {
    target.fbMessengerShare(clickedView);
  }
}
