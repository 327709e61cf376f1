/*
 * Connects a SeriesAdapter.SeriesViewHolder's title label and poster image to the movie_name and
 * iv_poster views of an item, and clears them on unbind.
 */
package com.britetro.mydreamtv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class SeriesAdapter$SeriesViewHolder_ViewBinding implements Unbinder {
  private SeriesAdapter.SeriesViewHolder target;

  public SeriesAdapter$SeriesViewHolder_ViewBinding(SeriesAdapter.SeriesViewHolder target,
      View source) {
    this.target = target;

    // Each of the three layouts SeriesAdapter can inflate has to contain both ids, or this lookup
    // throws.
    target.movieTitle = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieTitle'", TextView.class);
    target.movieImageView = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'movieImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SeriesAdapter.SeriesViewHolder target = this.target;
    // Throws if already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.movieTitle = null;
    target.movieImageView = null;
  }
}
