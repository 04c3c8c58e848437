/*
 * Connects a ToolbeltLayout to its inflated views through ButterKnife. bind looks up each of the
 * five buttons in source, stores it in the matching package-private field of the target, and
 * attaches a click listener that calls the target's matching handler. unbind clears those fields
 * but leaves the listeners on the views, so bind must run before any field is used.
 */
package com.meltatia.legend.ui.layouts;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import text.intromaker.video.intro.R;

/**
 * The bound fields of ToolbeltLayout have package access, and this binder sits in the same
 * package, so it can assign them directly.
 */
public class ToolbeltLayout$$ViewBinder<T extends ToolbeltLayout> implements ViewBinder<T>
{
    @Override
    @SuppressWarnings("unchecked") // Need to store the View.
    public void bind(final Finder finder, final T target, final Object source)
    {
        View view;
        // findRequiredView fails with the given description if the id is absent from source. The
        // same view variable is reused for each of the five buttons.
        view = finder.findRequiredView(source, R.id.btnFabToggleToolbelt, "field 'btnFabToggleToolbelt' and method 'onBtnFabToggleToolbelt'");
        target.btnFabToggleToolbelt = finder.castView(view, R.id.btnFabToggleToolbelt, "field 'btnFabToggleToolbelt'");
        // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
        // click is still being handled. This keeps a fast double tap from firing the handler
        // twice.
        view.setOnClickListener(
            new DebouncingOnClickListener()
            {
                @Override
                public void doClick(final View view)
                {
                    target.onBtnFabToggleToolbelt();
                }
            });
        view = finder.findRequiredView(source, R.id.btnFabCapturePhoto, "field 'btnFabCapturePhoto' and method 'onBtnFabCapturePhoto'");
        target.btnFabCapturePhoto = finder.castView(view, R.id.btnFabCapturePhoto, "field 'btnFabCapturePhoto'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.onBtnFabCapturePhoto();
            }
        });
        view = finder.findRequiredView(source, R.id.btnFabSearch, "field 'btnFabSearch' and method 'onBtnFabSearch'");
        target.btnFabSearch = finder.castView(view, R.id.btnFabSearch, "field 'btnFabSearch'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.onBtnFabSearch();
            }
        });
        view = finder.findRequiredView(source, R.id.btnFabPickMedia, "field 'btnFabPickMedia' and method 'onBtnFabPickMedia'");
        target.btnFabPickMedia = finder.castView(view, R.id.btnFabPickMedia, "field 'btnFabPickMedia'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.onBtnFabPickMedia();
            }
        });
        view = finder.findRequiredView(source, R.id.btnFabDeleteMedia, "field 'btnFabDeleteMedia' and method 'onBtnFabDeleteMedia'");
        target.btnFabDeleteMedia = finder.castView(view, R.id.btnFabDeleteMedia, "field 'btnFabDeleteMedia'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                target.onBtnFabDeleteMedia();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners set in bind stay on the views.
     */
    @Override
    public void unbind(final T target)
    {
        target.btnFabToggleToolbelt = null;
        target.btnFabCapturePhoto = null;
        target.btnFabSearch = null;
        target.btnFabPickMedia = null;
        target.btnFabDeleteMedia = null;
    }
}
