/*
 * Shows one series and lets the user pick and play its episodes. onCreate injects dependencies,
 * binds views, reads the series id from the intent and builds the episodes popup. loadSeriesInfo
 * fetches the series JSON with Volley, and parseSeriesInfo fills the detail views and turns the
 * episodes object into one Season per key. Opening the popup shows the first season, and choosing
 * a season copies its episodes into currentEpisodes, the one list the episode adapter displays.
 * Episode taps go through EpisodeClickListener, and mhDevam drives the same path from code by
 * season and episode index.
 */
package com.britetro.mydreamtv.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.mydreamtv.adapter.EpisodeAdapter;
import com.britetro.mydreamtv.adapter.SeasonAdapter;
import com.britetro.mydreamtv.database.favorite.FavoriteViewModel;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.CategoryUpdate;
import com.britetro.mydreamtv.model.Episode;
import com.britetro.mydreamtv.model.Season;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.revize.Guvenli;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.utils.RequestManager;
import com.britetro.mydreamtv.utils.StreamUrls;
import com.moonstar.player.R;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesDetailsActivity extends BaseActivity {

    @BindView(R.id.md_movie_name)
    TextView mMovieName;
    @BindView(R.id.iv_poster)
    ImageView mMovieImage;
    @BindView(R.id.md_movie_rating)
    RatingBar mMovieRating;
    @BindView(R.id.md_movie_year)
    TextView mMovieYear;
    @BindView(R.id.md_movie_genre)
    TextView mMovieGenre;
    @BindView(R.id.md_movie_director)
    TextView mMovieDirector;
    @BindView(R.id.md_movie_cast)
    TextView mMovieCast;
    @BindView(R.id.md_movie_plot)
    TextView mMoviePlot;
    @BindView(R.id.progressBar)
    ConstraintLayout loadingBar;

    @Inject
    ViewModelFactory viewModelFactory;

    /**
     * Series favorites are always looked up and written with the code 4, in both isFavorite and
     * onFavBtnClicked.
     */
    private FavoriteViewModel viewModel;
    @BindView(R.id.md_fav_btn)
    Button favBtn;

    /**
     * Built once in setupPopup and reused for every opening of the episode list.
     */
    PopupWindow episodesPopup;
    private List<Episode> episodes;

    ListView episodesList;
    ListView seasonsList;
    /**
     * Package-visible so EpisodeClickListener can read the clicked Episode. It stays null until
     * showEpisodes first runs, which is why mhKaydet checks it.
     */
    EpisodeAdapter episodeAdapter;
    private SeasonAdapter seasonAdapter;
    // collected from json call
    private ArrayList<Season> seasons;
    /**
     * Set by refreshSeasons, by a season selection and by mhDevam. mhKaydet passes it to
     * Devam.kaydet.
     */
    private Season currentSeason;

    // seriesId comes from the intent, name and cover from the series info
    String seriesId;
    String seriesName;
    String coverUrl;

    /**
     * EpisodeAdapter is created around this exact instance. Later seasons are shown by clearing
     * and refilling it, so reassigning it would leave the adapter on the old list.
     */
    private List<Episode> currentEpisodes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_details);
        AndroidInjection.inject(this);

        ButterKnife.bind(this);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FavoriteViewModel.class);

        readIntentSeries();
        setupPopup();

    }

    private void readIntentSeries() {
        Bundle b = getIntent().getExtras();
        if (b != null){
            // Without an id nothing is loaded, seriesId stays null and the favorite button keeps
            // its layout text.
            if (b.containsKey("id")) {
                seriesId = b.getString("id");
                loadSeriesInfo(seriesId);
                if(isFavorite(seriesId)) favBtn.setText(getResources().getString(R.string.remove_fav));
                else favBtn.setText(getResources().getString(R.string.add_fav));
            }
        }
    }

    private boolean isFavorite(String seriesId) {

        // Any nonzero count counts as a favorite.
        return viewModel.getFavoriteCount(seriesId,4)!=0;
    }

    /**
     * Queues an asynchronous GET whose response goes to parseSeriesInfo. A failure only shows a
     * short message, and seasons stays null.
     */
    private void loadSeriesInfo(String id){
        String url = StreamUrls.getSeriesInfoUrl(id);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, response -> parseSeriesInfo(response), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Mesaj.goster(SeriesDetailsActivity.this, getString(R.string.home_load_failed), Toast.LENGTH_SHORT).show();
                    }
                });
        // 30 second timeout with one retry and Volley's default backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.getInstance(this).addToRequestQueue(jsObjRequest);

    }

    /**
     * Info and episodes are parsed in separate try blocks, so a missing info object does not stop
     * the seasons from being built.
     */
    private void parseSeriesInfo(JSONObject jsList) {

        if (jsList != null) {
            try {
                JSONObject info = jsList.getJSONObject("info");

                jsList.toString();
                seriesName = info.optString("name", "");

                mMovieName.setText(seriesName);
                mMovieCast.setText(info.optString("cast", ""));
                mMovieDirector.setText(info.optString("director", ""));
                mMovieGenre.setText(info.optString("genre", ""));
                mMoviePlot.setText(info.optString("plot", ""));
                String date = info.optString("releaseDate", "");

                // Only the first four characters are shown. A shorter value leaves the year view
                // as it was.
                if (date.length() >= 4) {
                    mMovieYear.setText(date.substring(0, 4));
                }

                try {

                    // An empty or non-numeric rating makes parseFloat throw, and the catch shows
                    // zero stars instead.
                    float ratingsValue = Float.parseFloat(info.optString("rating_5based", ""));

                    mMovieRating.setRating(ratingsValue);
                }
                catch(Exception e){
                    mMovieRating.setRating(0f);
                }

                coverUrl = info.optString("cover", "");

                RequestOptions requestOptions = new RequestOptions().centerCrop();

                Glide.with(this).load(coverUrl).apply(requestOptions).into(mMovieImage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* Check for episodes */
            try {
                // Created before the episodes lookup, so a response without an episodes object
                // leaves seasons empty rather than null.
                seasons = new ArrayList<>();



                JSONObject episodesTable = jsList.getJSONObject("episodes");
                Iterator<String> seasonIterator = episodesTable.keys();

                while(seasonIterator.hasNext()){
                    // Each key becomes a Season with that key as id and "Season " plus the key as
                    // name, e.g. key 2 gives Season 2. Order follows the key iterator of the JSON
                    // object.
                    String thisSeason = seasonIterator.next();
                    // Reassigned for every season, so after the loop this field holds the last
                    // season's episodes.
                    episodes = new ArrayList<>();


                    JSONArray eps = episodesTable.getJSONArray(thisSeason);
                    Season s = new Season();
                    s.setId(thisSeason);
                    s.setName("Season " + thisSeason);

                    for (int i = 0; i < eps.length(); ++i) {

                        JSONObject episodeJson = eps.optJSONObject(i);
                        Episode episode = new Episode();
                        // Numbers are 1-based array positions, not JSON values, and the title gets
                        // the same number appended. A title Pilot at index 0 becomes Pilot 1.
                        episode.setNumber(Integer.toString(i + 1));
                        episode.setTitle(episodeJson.getString("title") + " " + Integer.toString(i + 1));
                        episode.setFileName(episodeJson.getString("id") + "." + episodeJson.getString("container_extension"));
                        episodes.add(episode);
                    }
                    s.setEpisodes(episodes);
                    seasons.add(s);
                }
            } catch (Exception e) {
                // a malformed episode list keeps the seasons parsed so far
            }
        }
        // Runs after both parsing steps, also when jsList is null or parsing stopped early.
        Devam.hazir(this);
    }

    @OnClick(R.id.md_fav_btn)
    public void onFavBtnClicked() {
        // The update starts as favorite true and is flipped to false when the series is already
        // stored, so each click toggles both the stored state and the button text.
        CategoryUpdate update = new CategoryUpdate(seriesId,true,true,4);
        if(isFavorite(seriesId)){
            update.setFavorite(false);
            viewModel.updateFavorite(update);
            favBtn.setText(getResources().getString(R.string.add_fav));
        }
        else{
            viewModel.updateFavorite(update);
            favBtn.setText(getResources().getString(R.string.remove_fav));

        }
    }

    @OnClick(R.id.md_episodes_btn)
    public void onEpisodesBtnClicked() {


        // seasons is still null before the info response arrives and may be empty afterwards. It
        // is passed as is to Guvenli.bolumYok, which decides whether to stop here.
        if (Guvenli.bolumYok(this, seasons)) return;
        // showAtLocation needs a view attached to the window. The decor view stands in when
        // nothing has focus.
        View anchorView = getCurrentFocus();
        if (anchorView == null) {
            anchorView = getWindow().getDecorView();
        }
        episodesPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // Every opening resets the popup to the first season.
        refreshSeasons();


    }

    /**
     * Offers to open the store page for packageName, trying the store app URI first and the web
     * page if no activity handles it. The yes button leaves the dialog open; only cancel dismisses
     * it.
     */
    void showDownloadDialog(String playerName, final String packageName) {

        String msg = getString(R.string.download_msg, playerName);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_message, null);

        final Button yesBtn = dialogView.findViewById(R.id.yes_button);
        final Button cancelBtn = dialogView.findViewById(R.id.cancel_button);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogTxt = dialogView.findViewById(R.id.dialog_text);
        yesBtn.setText(getResources().getString(R.string.download));
        cancelBtn.setText(getResources().getString(R.string.cancel));
        dialogTxt.setText(msg);
        dialogTitle.setText(getResources().getString(R.string.important));

        alertDialogBuilder.setView(dialogView);
        // The buttons belong to the inflated custom view, so their listeners are attached directly
        // rather than through the builder.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * setComponent pins a specific activity in that package. setDataAndTypeAndNormalize normalizes
     * the URI scheme and MIME type before sending.
     */
    void playWithVlc(Uri videoUri) {
        Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
        vlcIntent.setPackage("org.videolan.vlc");
        vlcIntent.setDataAndTypeAndNormalize(videoUri, "video/*");
        vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        startActivity(vlcIntent);
    }

    /**
     * Sends the URI with the HLS playlist MIME type and leaves the choice of activity to that
     * package.
     */
    void playWithMxPlayer(Uri videoUri) {
        Intent mxIntent = new Intent(android.content.Intent.ACTION_VIEW);
        mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
        mxIntent.setPackage("com.mxtech.videoplayer.ad");
        startActivity(mxIntent);
    }

    /**
     * True when the package manager knows the id. Only NameNotFoundException maps to false.
     */
    boolean isPackageInstalled (Context context, String packageId) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The episode list and the season list both live in the inflated dialog_episodes view. The
     * popup is created focusable, the last constructor argument, so its lists take key focus.
     */
    private void setupPopup() {
        View episodesView = getLayoutInflater().inflate(R.layout.dialog_episodes, null, false);

        episodesPopup = new PopupWindow(episodesView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        episodesPopup.setOutsideTouchable(true);
        episodesPopup.setTouchable(true);
        episodesPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_title_bg)));

        episodesPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        episodesPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        episodesList = episodesView.findViewById(R.id.episodes_list);
        seasonsList = episodesView.findViewById(R.id.seasons_list);

        // Episode rows react to clicks, while seasons react to selection changes. Moving focus
        // over a season row therefore switches the episode list.
        episodesList.setOnItemClickListener(new EpisodeClickListener(SeriesDetailsActivity.this));

        seasonsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    // An index outside seasons, or a null seasons, throws here. The catch ignores
                    // it, and the episode list keeps its content.
                    currentSeason = seasons.get(i);
                    currentEpisodes.clear();
                    currentEpisodes.addAll(currentSeason.getEpisodes());
                    showEpisodes(currentEpisodes);

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The adapter wraps the list passed on the first call, and later calls only notify it. Callers
     * must therefore keep passing the same currentEpisodes instance after changing its contents.
     * Each call scrolls back to the first row.
     */
    public void showEpisodes(List<Episode> episodes) {


        if (episodeAdapter == null) {
            episodeAdapter = new EpisodeAdapter(getApplicationContext(), episodes);
            episodesList.setAdapter(episodeAdapter);
        } else {
            episodeAdapter.notifyDataSetChanged();
        }
        episodesList.setSelection(0);
    }

    /**
     * Expects seasons to be non-empty, since seasons.get(0) throws otherwise. It fills
     * currentEpisodes with the first season and shows it.
     */
    public void refreshSeasons() {
        if (seasonAdapter != null) {
            seasonAdapter.notifyDataSetChanged();
        } else {
            seasonAdapter = new SeasonAdapter(this, seasons);
            seasonsList.setAdapter(seasonAdapter);
        }
        currentSeason = seasons.get(0);
        currentEpisodes.clear();
        currentEpisodes.addAll(currentSeason.getEpisodes());
        showEpisodes(currentEpisodes);
    }

    /**
     * Selects the season at seasonNumber and plays the episode at episodeIndex.
     * An episodeIndex past the last episode of the season moves on to the next season.
     * Returns whether an episode was started.
     */
    public boolean mhDevam(int seasonNumber, int episodeIndex) {
        // An out-of-range seasonNumber returns false. This is also how the recursion stops after
        // the last season.
        if (seasons == null || seasonNumber < 0 || seasonNumber >= seasons.size()) return false;

        currentSeason = seasons.get(seasonNumber);
        currentEpisodes.clear();

        currentEpisodes.addAll(currentSeason.getEpisodes());
        showEpisodes(currentEpisodes);
        int numberOfEpisodes = currentEpisodes.size();
        // A negative index returns false only after the season has already been shown.
        if (episodeIndex < 0) return false;
        // With three episodes in season 0, index 3 recurses to season 1 index 0. An empty season
        // is skipped the same way.
        if (episodeIndex >= numberOfEpisodes) {
            return mhDevam(seasonNumber + 1, 0);
        }
        // onItemClick reads the episode from episodeAdapter, which showEpisodes has just pointed
        // at this season's episodes.
        new EpisodeClickListener(this).onItemClick(null, null, episodeIndex, 0);
        return true;
    }

    /**
     * Does nothing until the adapter exists. Otherwise it passes the item at position ep, together
     * with the series fields, seasons and currentSeason, to Devam.kaydet.
     */
    public void mhKaydet(int ep) {
        if (episodeAdapter == null) return;
        Object episode = episodeAdapter.getItem(ep);
        Devam.kaydet(this, seriesId, seriesName, coverUrl, seasons, currentSeason, episode);
    }
}
