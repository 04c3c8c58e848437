/*
 * A RelativeLayout that inflates its own export progress view and offers calls to show or hide it,
 * set the bar's progress and change its label. Every constructor runs init, so the child views are
 * inflated and bound however the layout is created. The public methods depend on those bound
 * fields.
 */
package com.meltatia.legend.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import text.intromaker.video.intro.R;

public class CircularProgressLayout extends RelativeLayout {

    @Bind(R.id.tvExportProgress) TextView tvExportProgress;
    @Bind(R.id.pbExportProgress) ProgressBar pbExportProgress;
    @Bind(R.id.btnCancelExport) ImageButton btnCancelExport;


    public CircularProgressLayout(Context context) {
        super(context);
        init();
    }

    public CircularProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this layout and
        // ButterKnife.bind(this) can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_circular_progress, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void showExportProgressControls(boolean visible) {
        // INVISIBLE keeps the layout's space. Disabling the cancel button stops it reacting while
        // hidden.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnCancelExport.setEnabled(visible);
    }

    public void clearExportProgress() {
        // Clears only the secondary progress, the same value setProgress drives; the primary
        // progress is never set here.
        pbExportProgress.setSecondaryProgress(0);
    }

    public void updateExportProgressText(String text) {
        tvExportProgress.setText(text);
    }

    public void setProgress(int progress) {
        // The value is drawn as secondary progress against the bar's maximum, which is 100 for a
        // ProgressBar unless changed.
        pbExportProgress.setSecondaryProgress(progress);
    }

}
