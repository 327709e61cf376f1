/*
 * Connects SeriesDetailsActivity's annotated fields and click handlers to views found in source,
 * and clears them again in unbind. Each required lookup fails if the id is missing or the view has
 * the wrong type. The favorite button is both a field and a click target, while the episodes
 * button is only a click target. Both button views are kept so unbind can detach their listeners.
 */
package com.britetro.mydreamtv.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class SeriesDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind.
     */
    private SeriesDetailsActivity target;

    private View favBtnView;
    private View episodesBtnView;

    public SeriesDetailsActivity_ViewBinding(SeriesDetailsActivity target, View source) {
        this.target = target;

        target.mMovieName = Utils.findRequiredViewAsType(source, R.id.md_movie_name, "field 'mMovieName'", TextView.class);
        target.mMovieImage = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'mMovieImage'", ImageView.class);
        target.mMovieRating = Utils.findRequiredViewAsType(source, R.id.md_movie_rating, "field 'mMovieRating'", RatingBar.class);
        target.mMovieYear = Utils.findRequiredViewAsType(source, R.id.md_movie_year, "field 'mMovieYear'", TextView.class);
        target.mMovieGenre = Utils.findRequiredViewAsType(source, R.id.md_movie_genre, "field 'mMovieGenre'", TextView.class);
        target.mMovieDirector = Utils.findRequiredViewAsType(source, R.id.md_movie_director, "field 'mMovieDirector'", TextView.class);
        target.mMovieCast = Utils.findRequiredViewAsType(source, R.id.md_movie_cast, "field 'mMovieCast'", TextView.class);
        target.mMoviePlot = Utils.findRequiredViewAsType(source, R.id.md_movie_plot, "field 'mMoviePlot'", TextView.class);
        target.loadingBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'loadingBar'", ConstraintLayout.class);
        View view = Utils.findRequiredView(source, R.id.md_fav_btn, "field 'favBtn' and method 'onFavBtnClicked'");
        target.favBtn = Utils.castView(view, R.id.md_fav_btn, "field 'favBtn'", Button.class);
        favBtnView = view;
        // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap reaches
        // onFavBtnClicked once instead of toggling the favorite twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavBtnClicked();
            }
        });
        // No field receives this view; it only routes clicks to onEpisodesBtnClicked.
        view = Utils.findRequiredView(source, R.id.md_episodes_btn, "method 'onEpisodesBtnClicked'");
        episodesBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEpisodesBtnClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SeriesDetailsActivity target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMovieName = null;
        target.mMovieImage = null;
        target.mMovieRating = null;
        target.mMovieYear = null;
        target.mMovieGenre = null;
        target.mMovieDirector = null;
        target.mMovieCast = null;
        target.mMoviePlot = null;
        target.loadingBar = null;
        target.favBtn = null;

        // Removing the listeners means the views no longer hold the listener objects that
        // reference the activity.
        favBtnView.setOnClickListener(null);
        favBtnView = null;
        episodesBtnView.setOnClickListener(null);
        episodesBtnView = null;
    }
}
