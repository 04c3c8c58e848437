/*
 * Shows a palette of legend color pairs and tracks one selection. The constructor takes a list
 * that must not be null. Each bind pops the item in, paints the text, foreground and background
 * samples from that color, and shrinks the foreground sample when the item is selected. A tap
 * moves the selection through toggleSelection, which refreshes the affected rows and passes the
 * chosen LegendColor to the listener.
 */
package com.meltatia.legend.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.androidbridge.models.SXLegendProject;

import java.util.List;

import text.intromaker.video.intro.R;

public class LegendColorPickerAdapter extends RecyclerView.Adapter<LegendColorPickerAdapter.LegendColorViewHolder> {

    /**
     * The scale applied to the foreground sample of the selected item. It shrinks the sample to
     * 87% of its size.
     */
    public static final float SCALE_REDUCTION_SELECTION = 0.87f;

    public static final int ANIM_DURATION = 300;

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    public static final int ANIMATION_DELAY_FACTOR = 20;

    private List<SXLegendProject.LegendColor> legendColors;

    /**
     * -1 means no color is selected. Both setSelection and getSelectedItem depend on this index.
     */
    private int selectedItem = -1;

    private OnColorSelectedListener onColorSelectedListener;

    boolean animationsLocked;

    /**
     * The null check lets getItemCount and every get call use legendColors without guarding.
     */
    public LegendColorPickerAdapter(List<SXLegendProject.LegendColor> legendColors) {

        if(legendColors == null){
            throw new IllegalArgumentException("legendColors must not be null");
        }else{
            this.legendColors = legendColors;
        }

    }

    @Override
    public LegendColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.item_legend_color, viewGroup, false);

        final LegendColorViewHolder holder = new LegendColorViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(LegendColorViewHolder holder, int position) {

        runEnterAnimation(holder.itemView, position);

        SXLegendProject.LegendColor color = legendColors.get(position);



        // The text sample uses fontColor, the foreground sample is filled with bgColor, and the
        // background sample is filled with fontColor.
        holder.tvTextColorSample.setTextColor(color.fontColor);
        holder.vForegroundSample.setBackgroundColor(color.bgColor);

        holder.vBackgroundSample.setBackgroundColor(color.fontColor);

        // This runs on every bind, so a recycled holder's scale is reset to 1 when its item is not
        // selected.
        holder.setSelected(selectedItem == position);
    }

    // Pops items in with a staggered scale; once the first animation ends, later binds skip it
    private void runEnterAnimation(final View view, int position) {
        if (!animationsLocked) {
            view.setScaleY(0);
            view.setScaleX(0);
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setStartDelay(position * ANIMATION_DELAY_FACTOR + 500)
                    .setInterpolator(OVERSHOOT_INTERPOLATOR)
                    .setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    }).start();
        }
    }

    @Override
    public int getItemCount() {
        return legendColors.size();
    }

    public void toggleSelection(int pos) {
        // Unlike the effect picker, the selection moves even when no listener is set. Only the
        // callback is skipped.
        if (selectedItem != pos) {
            int prevPosition = selectedItem;
            selectedItem = pos;
            // The old and new rows are re-bound so that their foreground scale swaps.
            notifyItemChanged(prevPosition);
            notifyItemChanged(pos);

            if(onColorSelectedListener != null){

                SXLegendProject.LegendColor legendColor = legendColors.get(pos);

                onColorSelectedListener.onColorSelected(legendColor);
            }
        }
    }

    public void setSelection(String colorName) {

        // A probe color is built with only the name set, so the match depends on how LegendColor
        // defines equals. If nothing matches, indexOf gives -1, meaning nothing is selected. No
        // rows are refreshed here.
        selectedItem = legendColors.indexOf(new SXLegendProject.LegendColor(colorName, 0, 0 ));
    }

    public SXLegendProject.LegendColor getSelectedItem(){

        // This requires a selection. With selectedItem at -1, the list get throws
        // IndexOutOfBoundsException.
        return legendColors.get(selectedItem);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public static class LegendColorViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.vForegroundSample) public View vForegroundSample;
        @Bind(R.id.vBackgroundSample) public View vBackgroundSample;
        @Bind(R.id.tvTextColorSample) public TextView tvTextColorSample;

        public LegendColorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setSelected(boolean isSelected) {

            // Only the foreground sample scales. The background and text samples keep their size.
            vForegroundSample.setScaleX(isSelected ? SCALE_REDUCTION_SELECTION : 1);
            vForegroundSample.setScaleY(isSelected ? SCALE_REDUCTION_SELECTION : 1);
        }
    }

    public interface OnColorSelectedListener {

        void onColorSelected(SXLegendProject.LegendColor legendColor);
    }
}
