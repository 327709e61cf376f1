/*
 * Feeds Series objects to a RecyclerView as cards with a title, a rating handed to Puan.yaz and a
 * Glide-loaded poster, and reports taps by adapter position to the OnSeriesClickListener from the
 * constructor. The public flags mhKanal and mhKucuk choose the item layout only when holders are
 * created.
 */
package com.britetro.mydreamtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.mydreamtv.model.Series;
import com.britetro.mydreamtv.revize.Puan;
import com.moonstar.player.R;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {

    private Context context;
    private List<Series> seriesList;
    public boolean mhKucuk;
    public boolean mhKanal;
    private OnSeriesClickListener listener;

    public SeriesAdapter(Context context, OnSeriesClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the list by reference and redraws; passing null makes getItemCount report zero, which
     * empties the view.
     */
    public void setSeriesList(List<Series> seriesList) {
        this.seriesList = seriesList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return seriesList == null ? 0 : seriesList.size();
    }

    public Series getSeries(int index) {
        return seriesList.get(index);
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, int position) {
        Series model = seriesList.get(position);
        holder.movieTitle.setText(model.getName());
        Puan.yaz(holder.movieTitle, model.getRating());
        String movieImageUrl = model.getImage();
        // The poster is requested at 300 by 250 pixels and center-cropped; no_image shows while
        // loading and if loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(300, 250)
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image);

        Glide.with(context)
                .load(movieImageUrl)
                .apply(requestOptions)
                .into(holder.movieImageView);

    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mhKanal takes precedence over mhKucuk: with mhKanal true kanal_item is used, with only
        // mhKucuk true movie_item_ana, otherwise movie_item. Both flags are read only here, so a
        // change affects only holders created afterwards.
        View view = LayoutInflater.from(parent.getContext()).inflate(mhKanal ? R.layout.kanal_item : mhKucuk ? R.layout.movie_item_ana : R.layout.movie_item, parent, false);
        return new SeriesViewHolder(view);
    }

    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.movie_name)
        TextView movieTitle;
        @BindView(R.id.iv_poster)
        ImageView movieImageView;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap with no listener is ignored; the position passed on is the holder's current
            // adapter position.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnSeriesClickListener {

        void onItemClick(View view, int position);
    }
}
