/*
 * A row of share buttons that opens popup menus for saving or sharing as MP4 or GIF, and passes
 * the chosen action to an OnShareActionListener. init inflates and binds the children, then
 * schedules a one-time slide-in for the first draw. showControls and hideControls keep
 * controlsShowed up to date and delegate to the three-argument showControls. That method either
 * slides the buttons vertically with staggered delays or, when not animating or not yet measured,
 * just switches their visibility. In messenger-only mode the general share button is GONE, and the
 * animation and visibility helpers skip it.
 */
package com.meltatia.legend.ui.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.appcompat.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import text.intromaker.video.intro.R;

@SuppressWarnings("unused")
public class ShareControlsLayout extends LinearLayout {

    /**
     * Milliseconds for each button's slide; the share and save buttons start 100 and 200 ms after
     * the messenger button.
     */
    private static final long ANIM_DURATION = 400;
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    @Bind(R.id.btnShare) ImageButton btnShare;
    @Bind(R.id.btnSaveToFile) ImageButton btnSaveToFile;
    @Bind(R.id.btnFbMessengerShare) ImageButton btnFbMessengerShare;
    /**
     * Set by setFbMessengerOnlyMode. While true, btnShare stays GONE and is never animated or made
     * visible.
     */
    private boolean fbMessengerMode;

    public ShareControlsLayout(Context context) {
        super(context);
        init();
    }

    public ShareControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareControlsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_controls, this, true);
        ButterKnife.bind(this);
        // Must follow binding because the pre-draw callback moves the bound buttons.
        setUpIntroAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dims the whole row to 30% opacity when disabled. The messenger button is not disabled
        // here.
        setAlpha(enabled ? 1.f : 0.3f);
        btnSaveToFile.setEnabled(enabled);
        btnShare.setEnabled(enabled);
    }

    @OnClick(R.id.btnShare)
    public void generalShare(View v) {
        showPopupExportMenu(v, R.menu.share_menu);
    }

    @OnClick(R.id.btnSaveToFile)
    public void saveToFile(View v) {
        showPopupExportMenu(v, R.menu.save_to_file_menu);
    }

    private void showPopupExportMenu(View v, int menu) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.inflate(menu);
        popupMenu.setOnMenuItemClickListener(getPopupMenuListener());
        popupMenu.show();
    }

    private PopupMenu.OnMenuItemClickListener getPopupMenuListener() {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener the item is not consumed. Any item id not listed below still
                // returns true.
                if (onShareActionListener == null) return false;
                switch (item.getItemId()) {
                    case R.id.save_to_mp4:
                        onShareActionListener.onSaveAsMp4Action();
                        return true;
                    case R.id.share_mp4:
                        onShareActionListener.onShareAsMp4Action();
                        return true;
                    case R.id.save_to_gif:
                        onShareActionListener.onSaveAsGifAction();
                        return true;
                    case R.id.share_gif:
                        onShareActionListener.onShareAsGifAction();
                        return true;
                }
                return true;
            }
        };
    }

    OnShareActionListener onShareActionListener;
    /**
     * Starts true so the intro slide-in plays on the first draw.
     */
    boolean controlsShowed = true;

    private void setUpIntroAnimation() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first because onPreDraw fires before every draw, and the intro must run
                // only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Slides in after a 500 ms delay, unless hideControls ran before the first draw.
                if (controlsShowed) showControls(true, true, 500);
                return true;
            }
        });
    }

    /**
     * Acts only on a state change, so repeated calls do nothing.
     */
    public void showControls(boolean animated) {
        if (!controlsShowed) {
            showControls(true, animated, 0);
            controlsShowed = true;
        }
    }

    public void hideControls(boolean animated) {
        if (controlsShowed) {
            showControls(false, animated, 0);
            controlsShowed = false;
        }
    }

    final void showControls(boolean show, boolean animate, int delay) {
        // The buttons start or end 2.5 view heights below their rest spot; for example, a 40 px
        // row slides from 100 px. Before layout the height is 0, so the offset is 0 and the
        // non-animated branch runs.
        int translationY = (int) (getHeight() * 2.5);
        // Buttons are toggled only while the row is enabled, so showing a disabled row does not
        // re-enable them.
        if (isEnabled()) {
            btnShare.setEnabled(show);
            btnSaveToFile.setEnabled(show);
        }
        if (animate && translationY > 0) {
            int targetTransY = show ? 0 : translationY;
            Interpolator interpolator = show ? OVERSHOOT_INTERPOLATOR : ACCELERATE_INTERPOLATOR;
            // Resets translations and makes the buttons visible before animating; each helper then
            // sets its own starting offset.
            allViewVisible();
            showShareMessenger(show, delay, translationY, targetTransY, interpolator);
            showSaveToFile(show, delay, translationY, targetTransY, interpolator);
            if (!fbMessengerMode)
                showShare(show, delay, translationY, targetTransY, interpolator);
        } else {
            // Without animation the visibility changes at once; the messenger button is not
            // touched.
            if (show) allViewVisible();
            else allViewInvisible();
        }
    }

    public void fbMessengerShare(View v) {
        // The click is ignored when no listener is set.
        if (onShareActionListener != null) onShareActionListener.onFbMessengerShareAction();
    }

    private void showShareMessenger(boolean show, int delay, int translationY, int targetTransY, Interpolator interpolator) {
        // When showing, the button starts at the offset and moves to 0. When hiding, it starts at
        // 0 and moves to the offset.
        btnFbMessengerShare.setTranslationY(show ? translationY : 0);
        btnFbMessengerShare.animate()
                .translationY(targetTransY)
                .setInterpolator(interpolator)
                .setStartDelay(delay)
                .setDuration(ANIM_DURATION)
                .start();
    }

    private void showShare(boolean show, int delay, int translationY, int targetTransY, Interpolator interpolator) {
        btnShare.setTranslationY(show ? translationY : 0);
        btnShare.animate()
                .translationY(targetTransY)
                .setInterpolator(interpolator)
                .setStartDelay(delay + 100)
                .setDuration(ANIM_DURATION)
                .start();
    }

    /**
     * This button animates last, at delay + 200 ms, and its end listener sets the final
     * visibility. As a result, hidden buttons become invisible only after they slide out. The
     * messenger button is only moved off, never made invisible.
     */
    private void showSaveToFile(final boolean show, int delay, int translationY, int targetTransY, Interpolator interpolator) {
        btnSaveToFile.setTranslationY(show ? translationY : 0);
        btnSaveToFile.animate()
                .setListener(null)
                .translationY(targetTransY)
                .setInterpolator(interpolator)
                .setStartDelay(delay + 200)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!show) allViewInvisible();
                        else allViewVisible();
                    }
                })
                .start();
    }

    final void allViewVisible() {
        // Translations are reset so a non-animated show leaves the buttons at rest; the messenger
        // button is not changed.
        btnSaveToFile.setTranslationY(0);
        btnShare.setTranslationY(0);
        btnSaveToFile.setVisibility(VISIBLE);
        if (!fbMessengerMode) btnShare.setVisibility(VISIBLE);
    }

    final void allViewInvisible() {
        btnSaveToFile.setVisibility(INVISIBLE);
        // In messenger mode btnShare is left alone so it stays GONE.
        if (!fbMessengerMode) btnShare.setVisibility(INVISIBLE);
    }

    public void setOnShareActionListener(OnShareActionListener onShareActionListener) {
        this.onShareActionListener = onShareActionListener;
    }

    /**
     * GONE removes the share button's space in the row. setEnabled still toggles its enabled
     * state, but it stays hidden.
     */
    public void setFbMessengerOnlyMode() {
        fbMessengerMode = true;
        btnShare.setVisibility(GONE);
    }

    /**
     * Receives the action chosen from the popup menus or the messenger button.
     */
    public interface OnShareActionListener {
        void onSaveAsMp4Action();

        void onShareAsMp4Action();

        void onSaveAsGifAction();

        void onShareAsGifAction();

        void onFbMessengerShareAction();
    }
}
