/*
 * Shows a grid or list of photo thumbnails and reports the tapped photo's model to a listener. The
 * caller supplies both the photo list and the listener through setters. Each bind loads the
 * photo's small-size URL into the holder's image view.
 */
package com.meltatia.legend.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.meltatia.legend.models.FlickrPhotoModel;

import java.util.List;

import text.intromaker.video.intro.R;

public class FlickrPhotoAdapter extends RecyclerView.Adapter<FlickrPhotoAdapter.FlickrPhotoViewHolder> {

    /**
     * This field is read directly in the click handler and in onBindViewHolder. While it is null,
     * getItemCount reports no items.
     */
    List<FlickrPhotoModel> flickrPhotos;

    OnPhotoSelected onPhotoSelectedListener;

    public FlickrPhotoAdapter() {

    }

    @Override
    public FlickrPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_flickr_photo, parent, false);

        final FlickrPhotoViewHolder holder = new FlickrPhotoViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition is -1 while a layout update is pending; such a tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The photo is looked up by the tap-time position, so it follows the list as it is
                // at the moment of the tap.
                FlickrPhotoModel flickrPhotoModel = flickrPhotos.get(position);

                // There is no null check here, so the listener must be set before any item can be
                // tapped.
                onPhotoSelectedListener.onPhotoSelected(flickrPhotoModel);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(FlickrPhotoViewHolder holder, int position) {

        String photoUrl = flickrPhotos.get(position).getPhotoUrlSmallSize();

        // Picasso loads the image asynchronously into ivPhoto. Loading into the same view again
        // when the holder is reused replaces that view's earlier request.
        Picasso.with(holder.itemView.getContext()).load(photoUrl).into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        return flickrPhotos != null ? flickrPhotos.size() : 0;
    }

    public void setFlickrPhotos(List<FlickrPhotoModel> flickrPhotos) {
        // The list is stored as given, without notifying the adapter. The caller must trigger a
        // refresh when it replaces the list.
        this.flickrPhotos = flickrPhotos;
    }

    public void setOnPhotoSelectedListener(OnPhotoSelected onPhotoSelectedListener) {
        this.onPhotoSelectedListener = onPhotoSelectedListener;
    }

    public static class FlickrPhotoViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ivPhoto) ImageView ivPhoto;

        public FlickrPhotoViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnPhotoSelected {

        void onPhotoSelected(FlickrPhotoModel flickrPhotoModel);
    }
}
