/*
 * Sizes the layout to a fixed width-to-height ratio: onMeasure derives one side from the other, or
 * fits the largest such box inside both given sizes, and then lets FrameLayout measure its
 * children in that box.
 */
package com.meltatia.legend.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrameLayout extends FrameLayout
{
    /**
     * Width divided by height; the default of 1.0 gives a square.
     */
    private double ratio = 1.0;

    public SquaredFrameLayout(Context context)
    {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For example, (16, 9) gives a ratio of about 1.78. No layout is requested here, so the new
     * ratio only takes effect at the next measure pass.
     */
    public void setRatio(double width, double height)
    {
        this.ratio = width / height;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A spec of 0 is UNSPECIFIED with size 0, so the other spec's size is scaled and passed on
        // in that spec's mode.
        if (heightMeasureSpec == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.getMode(widthMeasureSpec)));
        } else if (widthMeasureSpec == 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, width 1000, height 400 and ratio 16/9 give an expected height of 562,
            // which is over 400, so the width shrinks to 711 and the height stays 400; otherwise
            // the height drops to the expected value.
            int expectedHeight = (int) (width * (1.0 / ratio));
            if (expectedHeight > height) {
                width = (int) (height * ratio);
            } else {
                height = expectedHeight;
            }
            // Both specs are EXACTLY, so children are measured against the fitted box whatever the
            // incoming modes were.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
