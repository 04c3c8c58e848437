/*
 * Shows a list of animated effect previews and tracks which one is selected. setEffects supplies
 * drawable resource names. onBindViewHolder pops each item in, starts its frame animation, and
 * shows a border on the selected item. A tap on an item goes through toggleSelection, which moves
 * the selection, refreshes the old and new rows, and reports the new position to the listener.
 */
package com.meltatia.legend.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltatia.legend.datas.Effects;

import text.intromaker.video.intro.R;

public class AnimEffectPickerAdapter extends RecyclerView.Adapter<AnimEffectPickerAdapter.AnimEffectViewHolder> {

    public static final int ANIM_DURATION = 300;

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    public static final int ANIMATION_DELAY_FACTOR = 20;

    /**
     * Drawable resource names, one per item. While this is null the list is empty.
     */
    private String[] effects;

    /**
     * Index into effects of the selected item. It starts at the first item.
     */
    protected int selectedPosition = 0;

    private OnEffectSelectedListener onEffectSelectedListener;

    /**
     * Set once by the first finished enter animation. After that, no item animates again for the
     * life of this adapter.
     */
    boolean animationsLocked;

    @Override
    public AnimEffectViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anim_effect, parent, false);
        final AnimEffectViewHolder holder = new AnimEffectViewHolder(view);
        // The listener is attached once per holder. It reads the adapter position at tap time, so
        // a recycled holder reports its current row, not the row it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 while a layout update is pending; such a tap is ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    toggleSelection(holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final AnimEffectViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();

        runEnterAnimation(holder.itemView, position);

        String currentEffectName = effects[position];

        // Resolves the effect name to a drawable id in this app's package. The name must match a
        // drawable exactly.
        int animEffectId = context.getResources().getIdentifier(currentEffectName, "drawable", context.getPackageName());

        holder.startAnimation(animEffectId);

        // This runs on every bind, so each recycled holder has its border reset to match
        // selectedPosition.
        holder.setSelected(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return effects != null ? effects.length : 0;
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

    public void toggleSelection(int position) {
        // Nothing happens unless a listener is set and the tapped position differs from the
        // current one. Re-tapping the selected item does nothing.
        if (selectedPosition != position && onEffectSelectedListener != null) {
            int prevPosition = selectedPosition;
            selectedPosition = position;
            // Both rows are refreshed so that the old border hides and the new one shows.
            notifyItemChanged(prevPosition);
            notifyItemChanged(position);
            if (onEffectSelectedListener != null) {
                onEffectSelectedListener.onEffectSelected(position);
            }
        }
    }

    public void setEffects(String[] effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }

    /**
     * This sets the index without notifying the adapter. It only shows once rows are next bound.
     */
    public void setSelection(int position) {
        this.selectedPosition = position;
    }

    /**
     * Maps the selected effect name through Effects.marketMap. effects must be set and
     * selectedPosition must be in range.
     */
    public String getCurrentMarketingEffectName() {
        String effectId = effects[selectedPosition];
        return Effects.marketMap.get(effectId);
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener onEffectSelectedListener) {
        this.onEffectSelectedListener = onEffectSelectedListener;
    }

    public static class AnimEffectViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.vSelectBorder)
        public View vSelectBorder;

        @Bind(R.id.ivEffectAnim)
        public ImageView ivEffectAnim;

        public AnimEffectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setSelected(boolean isSelected){
            // GONE removes the border from layout entirely, rather than only hiding it.
            vSelectBorder.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        public void startAnimation(int backgroundId) {

            ivEffectAnim.setBackgroundResource(backgroundId);
            // The cast requires the resolved drawable to be an AnimationDrawable, and only then
            // can it be started.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivEffectAnim.getBackground();
            animationDrawable.start();
        }
    }

    public interface OnEffectSelectedListener {

        void onEffectSelected(int effectPosition);
    }
}
