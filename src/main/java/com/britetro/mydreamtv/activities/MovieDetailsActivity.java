/*
 * Shows one movie's details, lets the user toggle it as a favourite and starts playback. onCreate
 * binds the views, obtains FavoriteViewModel and, only when the "id" extra is present, sends a
 * Volley request and labels the favourite button. The response fills the texts, rating and poster,
 * and builds fileName from movie_data. Until that has happened, Play does nothing. Play passes the
 * movie to Devam.filmKaydet, then opens VodActivity or an external player according to the
 * "movies_player" preference. If the external app is missing, a dialog offers its store page
 * instead.
 */
package com.britetro.mydreamtv.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.mydreamtv.database.favorite.FavoriteViewModel;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.CategoryUpdate;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.utils.Prefs;
import com.britetro.mydreamtv.utils.RequestManager;
import com.britetro.mydreamtv.utils.StreamUrls;
import com.moonstar.player.R;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Detail screen for one movie, identified by the "id" extra: the panel's movie info, a favourite
 * toggle and a play button using the player chosen in "movies_player" (0 built-in, 1 MX Player,
 * any other value VLC).
 */
public class MovieDetailsActivity extends BaseActivity {

    /** Favourite origin of a movie in item_settings_table (1 channel, 2 category, 4 series). */
    static final int MOVIE = 3;

    @Inject
    ViewModelFactory viewModelFactory;
    /**
     * Used both to count this movie's favourite rows and to write favourite changes.
     */
    private FavoriteViewModel viewModel;

    TextView mMovieName;
    ImageView mMovieImage;
    RatingBar mMovieRating;
    TextView mMovieYear;
    TextView mMovieGenre;
    TextView mMovieDirector;
    TextView mMovieCast;
    TextView mMoviePlot;
    Button favBtn;

    /**
     * movieId comes from the intent. The other three stay null until parseMovieInfo runs, and a
     * null fileName is what keeps Play inactive.
     */
    String movieId;
    String movieName;
    String coverUrl;
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        AndroidInjection.inject(this);
        mMovieName = findViewById(R.id.md_movie_name);
        mMovieImage = findViewById(R.id.iv_poster);
        mMovieRating = findViewById(R.id.md_movie_rating);
        mMovieYear = findViewById(R.id.md_movie_year);
        mMovieGenre = findViewById(R.id.md_movie_genre);
        mMovieDirector = findViewById(R.id.md_movie_director);
        mMovieCast = findViewById(R.id.md_movie_cast);
        mMoviePlot = findViewById(R.id.md_movie_plot);
        favBtn = findViewById(R.id.md_fav_btn);
        favBtn.setOnClickListener(v -> onFavBtnClicked());
        findViewById(R.id.md_play_btn).setOnClickListener(v -> onPlayBtnClicked());

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FavoriteViewModel.class);
        movieId = getIntent().getStringExtra("id");
        // Without an id, no request is sent and the button keeps its layout text.
        if (movieId != null) {
            loadMovieInfo(movieId);
            favBtn.setText(getString(isFavorite() ? R.string.remove_fav : R.string.add_fav));
        }
    }

    private boolean isFavorite() {
        // Any non-zero count counts as a favourite.
        return viewModel.getFavoriteCount(movieId, MOVIE) != 0;
    }

    private void loadMovieInfo(String id) {
        // The error listener is empty. On failure the screen keeps its layout text, fileName stays
        // null and Play stays a no-op.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, StreamUrls.getVodInfoUrl(id), null,
                response -> parseMovieInfo(response), error -> { });
        // 30000 ms timeout, one retry and the default backoff multiplier of 1. The retry's timeout
        // is 30000 + 30000 × 1 = 60000 ms, so a dead server takes about 90 s to give up.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private void parseMovieInfo(JSONObject response) {
        JSONObject info = response.optJSONObject("info");
        if (info != null) {
            movieName = info.optString("name", "");
            mMovieName.setText(movieName);
            mMovieCast.setText(info.optString("cast", ""));
            mMovieDirector.setText(info.optString("director", ""));
            mMovieGenre.setText(info.optString("genre", ""));
            mMoviePlot.setText(info.optString("plot", ""));
            String date = info.optString("releasedate", "");
            // The first four characters of releasedate are shown as the year. A shorter value
            // leaves the year view unchanged.
            if (date.length() >= 4) {
                mMovieYear.setText(date.substring(0, 4));
            }
            try {
                // A missing rating becomes "", which parseFloat rejects, so the bar drops to 0. A
                // value of "4.5" shows four and a half stars.
                mMovieRating.setRating(Float.parseFloat(info.optString("rating_5based", "")));
            } catch (Exception e) {
                mMovieRating.setRating(0f);
            }
            coverUrl = info.optString("movie_image", "");
            Glide.with(this).load(coverUrl).apply(new RequestOptions().centerCrop()).into(mMovieImage);
        }
        JSONObject data = response.optJSONObject("movie_data");
        if (data != null) {
            // The name from movie_data is used only when "info" gave none.
            if (movieName == null || movieName.isEmpty()) movieName = data.optString("name", "");
            // Example: stream_id 123 with extension mkv gives "123.mkv". If both are missing, the
            // result is movieId + ".mp4".
            fileName = data.optString("stream_id", movieId) + "." + data.optString("container_extension", "mp4");
        }
    }

    void onFavBtnClicked() {
        // The update starts as "make favourite" and is flipped to false only when the movie
        // already is one.
        CategoryUpdate update = new CategoryUpdate(movieId, true, true, MOVIE);
        if (isFavorite()) {
            update.setFavorite(false);
            viewModel.updateFavorite(update);
            // The label is switched right away, without waiting for the write to complete.
            favBtn.setText(getString(R.string.add_fav));
        } else {
            viewModel.updateFavorite(update);
            favBtn.setText(getString(R.string.remove_fav));
        }
    }

    void onPlayBtnClicked() {
        // Ignored until the info response has set fileName.
        if (fileName == null) return;
        String streamUrl = StreamUrls.getStreamUrl("movie", fileName);
        // This runs before the player is chosen, so it also happens when the download dialog is
        // shown instead of playback.
        Devam.filmKaydet(this, movieId, movieName, coverUrl, streamUrl);
        int selectedPlayer = Prefs.preferences.getInt("movies_player", 0);
        if (selectedPlayer == 0) {
            Intent intent = new Intent(this, VodActivity.class);
            intent.putExtra("name", movieName);
            intent.putExtra("movie", "movie");
            intent.putExtra("image", coverUrl);
            intent.putExtra("link", streamUrl);
            startActivity(intent);
            return;
        }
        // Value 1 selects the first package. Any other non-zero value selects the VLC package.
        String packageName = selectedPlayer == 1 ? "com.mxtech.videoplayer.ad" : "org.videolan.vlc";
        if (!isPackageInstalled(packageName)) {
            showDownloadDialog(getString(selectedPlayer == 1 ? R.string.mx_player : R.string.vlc_player), packageName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (selectedPlayer == 1) {
            // This player is given the stream with the HLS MIME type and restricted to its
            // package.
            intent.setDataAndType(Uri.parse(streamUrl), "application/x-mpegURL");
            intent.setPackage(packageName);
        } else {
            intent.setPackage(packageName);
            // The normalising setter lowercases the scheme and the MIME type. The explicit
            // component opens VLC's video player activity directly.
            intent.setDataAndTypeAndNormalize(Uri.parse(streamUrl), "video/*");
            intent.setComponent(new ComponentName(packageName, "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        }
        startActivity(intent);
    }

    private boolean isPackageInstalled(String packageId) {
        try {
            // Lookup failure means the app is not installed. Other exceptions are not caught here.
            getPackageManager().getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showDownloadDialog(String playerName, String packageName) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_message, null);
        Button yesBtn = dialogView.findViewById(R.id.yes_button);
        Button cancelBtn = dialogView.findViewById(R.id.cancel_button);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(getString(R.string.important));
        ((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.download_msg, playerName));
        yesBtn.setText(getString(R.string.download));
        cancelBtn.setText(getString(R.string.cancel));
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();
        yesBtn.setOnClickListener(v -> {
            try {
                // Opens the store app's page. If nothing handles the market scheme, the web page
                // is opened instead. The dialog stays open either way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        });
        cancelBtn.setOnClickListener(v -> alertDialog.dismiss());
    }
}
