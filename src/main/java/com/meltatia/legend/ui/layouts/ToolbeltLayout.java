/*
 * A compound view holding a toggle button and four action buttons that fan out sideways from it.
 * The constructors read the spacing dimension, inflate the layout into this view and bind the
 * buttons, then hide the four action buttons. The toggle opens the belt; once the belt is open or
 * opening, the toggle reports a start action instead. The action buttons forward their clicks to
 * the listener. isOpened, isOpening and isClosing track progress, and the animated paths settle
 * them in the end callback on btnFabCapturePhoto.
 */
package com.meltatia.legend.ui.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import text.intromaker.video.intro.R;

public class ToolbeltLayout extends FrameLayout
{
    /**
     * Shared by all instances; two of the open animations create their own OvershootInterpolator
     * instead of using this one.
     */
    private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    private static final Interpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    @Bind(R.id.btnFabToggleToolbelt)
    ImageButton btnFabToggleToolbelt;

    @Bind(R.id.btnFabCapturePhoto)
    ImageButton btnFabCapturePhoto;

    @Bind(R.id.btnFabSearch)
    ImageButton btnFabSearch;

    @Bind(R.id.btnFabPickMedia)
    ImageButton btnFabPickMedia;

    @Bind(R.id.btnFabDeleteMedia)
    ImageButton btnFabDeleteMedia;

    /**
     * Length in milliseconds of the action buttons' slide and fade; the toggle's rotation uses 200
     * ms.
     */
    private static final long ANIM_DURATION = 400;

    private OnToolbeltActionListener onToolbeltActionListener;

    /**
     * Set at once by an unanimated open, or when btnFabCapturePhoto's open animation ends.
     */
    boolean isOpened = false;

    /**
     * True only while the animated open is running.
     */
    boolean isOpening = false;

    /**
     * True while the animated close runs; it is cleared when the close ends or when openToolbelt
     * interrupts it.
     */
    boolean isClosing = false;

    /**
     * Offset in pixels from the btn_fab_size dimension. Inner buttons move 1 unit and outer
     * buttons 1.9 units, so a 112 px value puts the outer buttons at about ±212.8 px.
     */
    private float translationValue;

    public ToolbeltLayout(Context context)
    {
        super(context);
        translationValue = getResources().getDimension(R.dimen.btn_fab_size);
        init();
    }

    public ToolbeltLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        translationValue = getResources().getDimension(R.dimen.btn_fab_size);
        init();
    }

    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        translationValue = getResources().getDimension(R.dimen.btn_fab_size);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbeltLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        translationValue = getResources().getDimension(R.dimen.btn_fab_size);
        init();
    }

    private void init()
    {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's buttons children of this view.
        // ButterKnife.bind can then find them, and resetFabsInitialState needs those bound fields.
        inflater.inflate(R.layout.view_toolbelt, this, true);
        ButterKnife.bind(this);

        resetFabsInitialState();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * Each button is enabled or disabled explicitly, because View.setEnabled does not change a
     * view's children.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);

        btnFabToggleToolbelt.setEnabled(enabled);
        btnFabSearch.setEnabled(enabled);
        btnFabCapturePhoto.setEnabled(enabled);
        btnFabDeleteMedia.setEnabled(enabled);
        btnFabPickMedia.setEnabled(enabled);
    }

    /**
     * Only the four action buttons are reset; the toggle keeps its rotation and icon. This runs
     * after binding, on an unanimated close, and at the end of the close animation.
     */
    final void resetFabsInitialState()
    {
        resetFab(btnFabCapturePhoto);
        resetFab(btnFabSearch);
        resetFab(btnFabDeleteMedia);
        resetFab(btnFabPickMedia);
    }

    private void resetFab(final View view)
    {
        // INVISIBLE keeps the buttons in layout but stops them taking touches, and alpha 0 is
        // where the fade-in starts.
        view.setVisibility(View.INVISIBLE);
        view.setAlpha(0f);
        view.setTranslationX(0f);

    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFabToggleToolbelt)
    public void onBtnFabToggleToolbelt()
    {
        // While the belt is open or opening, and not closing, a tap reports onStartAction; even
        // mid-open it does not reopen. The toggle never closes the belt; closing only happens
        // through closeToolbelt.
        if ((isOpened || isOpening) && !isClosing) {
            if (onToolbeltActionListener != null) {
                onToolbeltActionListener.onStartAction();
            }
        }
        else {
            openToolbelt(true);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFabPickMedia)
    public void onBtnFabPickMedia()
    {
        // With no listener set, the click is dropped; the other three action handlers follow the
        // same rule.
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onPickMediaAction();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFabSearch)
    public void onBtnFabSearch()
    {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onSearchAction();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFabCapturePhoto)
    public void onBtnFabCapturePhoto()
    {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onCapturePhotoAction();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFabDeleteMedia)
    public void onBtnFabDeleteMedia()
    {
        if (onToolbeltActionListener != null) {
            onToolbeltActionListener.onDeleteMediaAction();
        }
    }

    /**
     * With animated false, the buttons jump to their final places, but the toggle's rotation and
     * icon are left unchanged.
     */
    public void openToolbelt(final boolean animated)
    {
        // A close in progress is ended first, so the belt reopens from it.
        if (isClosing) {
            btnFabCapturePhoto.animate().cancel();
            isClosing = false;
            isOpened = false;
        }
        // Skips while opening or already open.
        if (!isOpening && !isOpened) {
            if (animated) {
                performOpenAnimation();
            }
            else {
                isOpened = true;
                // The buttons end where the animated open leaves them.
                openFab(btnFabSearch, translationValue);
                openFab(btnFabDeleteMedia, translationValue * 1.9f);
                openFab(btnFabPickMedia, -translationValue);
                openFab(btnFabCapturePhoto, -translationValue * 1.9f);
            }
        }
    }

    private void openFab(final View view, final float translationX)
    {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationX(translationX);
    }

    /**
     * The toggle turns from -180 to 0 degrees in 200 ms and switches to the play icon as the turn
     * starts. All four buttons share the same 400 ms duration, so only btnFabCapturePhoto carries
     * the end listener that marks the belt open. The overshoot makes each button pass its target
     * briefly before settling.
     */
    private void performOpenAnimation()
    {
        isOpening = true;
        btnFabToggleToolbelt.setRotation(-180f);

        btnFabToggleToolbelt.animate().rotation(0).setDuration(200)
            .setInterpolator(DECCELERATE_INTERPOLATOR).setListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    btnFabToggleToolbelt.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
            }
        );

        // Each button must be made visible first because the reset left it INVISIBLE; its alpha
        // then animates up from 0.
        btnFabSearch.setVisibility(View.VISIBLE);
        btnFabSearch.animate()
            .alpha(1f)
            .translationX(translationValue)
            .setDuration(ANIM_DURATION).setInterpolator(new OvershootInterpolator());

        btnFabDeleteMedia.setVisibility(View.VISIBLE);
        btnFabDeleteMedia.animate()
            .alpha(1f)
            .translationX(translationValue * 1.9f)
            .setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabPickMedia.setVisibility(View.VISIBLE);
        btnFabPickMedia.animate()
            .alpha(1f)
            .translationX(-translationValue)
            .setDuration(ANIM_DURATION).setInterpolator(OVERSHOOT_INTERPOLATOR);

        btnFabCapturePhoto.setVisibility(View.VISIBLE);
        btnFabCapturePhoto.animate()
            .alpha(1f)
            .translationX(-translationValue * 1.9f)
            .setDuration(ANIM_DURATION).setInterpolator(
            new OvershootInterpolator()).setListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animator)
                {
                    isOpened = true;
                    isOpening = false;
                }
            }
        );

    }

    /**
     * Nothing happens unless the belt is fully open and not already closing, so a call during the
     * open animation, while isOpened is still false, is ignored.
     */
    public void closeToolbelt(final boolean animated)
    {
        if (!isClosing && isOpened) {
            if (animated) {
                performCloseAnimation();
            }
            else {
                isOpened = false;
                resetFabsInitialState();
            }
        }
    }

    /**
     * This mirrors the open: the toggle turns from 180 to 0 degrees at a linear rate and shows the
     * check icon, while the buttons slide back to 0 and fade out.
     */
    private void performCloseAnimation()
    {
        isClosing = true;
        btnFabToggleToolbelt.setRotation(180f);

        btnFabToggleToolbelt.animate().rotation(0).setDuration(200)
            .setInterpolator(new LinearInterpolator()).setListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    btnFabToggleToolbelt.setImageResource(R.drawable.ic_check_black_24dp);
                }
            }
        );

        btnFabDeleteMedia.animate()
            .alpha(0f)
            .translationX(0)
            .setDuration(ANIM_DURATION).setInterpolator(
            OVERSHOOT_INTERPOLATOR);

        btnFabPickMedia.animate()
            .alpha(0f)
            .translationX(0)
            .setDuration(ANIM_DURATION).setInterpolator(
            OVERSHOOT_INTERPOLATOR);

        btnFabSearch.animate()
            .alpha(0f)
            .translationX(0)
            .setDuration(ANIM_DURATION).setInterpolator(
            OVERSHOOT_INTERPOLATOR);

        btnFabCapturePhoto.animate()
            .alpha(0f)
            .translationX(0)
            .setDuration(ANIM_DURATION).setInterpolator(
            OVERSHOOT_INTERPOLATOR).setListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animator)
                {
                    // The reset makes the faded buttons INVISIBLE so they no longer take taps.
                    resetFabsInitialState();
                    isClosing = false;
                    isOpened = false;
                }
            }
        );
    }

    /**
     * Returns false for the whole of the open animation, and true until the close animation ends.
     */
    public boolean isOpened()
    {
        return isOpened;
    }

    public void setOnToolbeltActionListener(final OnToolbeltActionListener onToolbeltActionListener)
    {
        this.onToolbeltActionListener = onToolbeltActionListener;
    }

    /**
     * Each action method is called from its matching button, and onStartAction from the toggle
     * once the belt is open or opening.
     */
    public interface OnToolbeltActionListener
    {
        void onCapturePhotoAction();

        void onDeleteMediaAction();

        void onPickMediaAction();

        void onSearchAction();

        void onStartAction();
    }
}
