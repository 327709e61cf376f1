/*
 * Feeds Movie objects to a RecyclerView as cards with a trimmed title, a rating passed to
 * Puan.yaz, and a poster loaded by Glide. The public mhKucuk flag picks between two item layouts
 * when holders are created, so it must be set before the list creates its views. A tap on a card
 * reports the holder's adapter position to the OnItemClickListener given to the constructor, and
 * getMovie can turn that position back into a Movie.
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
import com.britetro.mydreamtv.model.Movie;
import com.britetro.mydreamtv.revize.Puan;
import com.moonstar.player.R;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {

    private Context context;
    private List<Movie> movies;
    public boolean mhKucuk;
    private OnItemClickListener listener;

    public MovieAdapter(Context context, OnItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
    }

    /**
     * A null argument keeps the current list but still triggers a full redraw.
     */
    public void setMovies(List<Movie> movies) {
        if (movies != null) {
            this.movies = movies;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return movies == null ? 0 : movies.size();
    }

    public Movie getMovie(int index) {
        return movies.get(index);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        Movie model = movies.get(position);
        // The name is trimmed before display, so surrounding whitespace from the source does not
        // shift the title.
        holder.movieTitle.setText(model.getName().trim());
        Puan.yaz(holder.movieTitle, model.getRating());
        String movieImageUrl = model.getImage();
        // override(300, 250) asks Glide for a 300 by 250 pixel image and centerCrop fills that
        // area by cropping; no_image covers both loading and failure.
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
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mhKucuk ? R.layout.movie_item_ana : R.layout.movie_item, parent, false);
        return new MovieViewHolder(view);
    }

    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.movie_name)
        TextView movieTitle;
        @BindView(R.id.iv_poster)
        ImageView movieImageView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing; getAdapterPosition can be NO_POSITION (-1) if
            // the item was removed before the click was handled.
            if (listener != null) {
                listener.onMovieClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onMovieClick(View view, int position);
    }
}
