/*
 * Drives the home screen of a TV-style app. On create it binds views, injects the view-model
 * factory, and fills in the account expiry, the MAC address text and a scrolling message from
 * Prefs. It then starts observers that fill the latest-movies and latest-series rows and reveal
 * the radio entry. Each resume refreshes the two history rows through SonKanal and Devam. Menu
 * entries open the sliding pane while focused and start their screen on click, settings may pass
 * through a password dialog, exit or back asks for confirmation, and key events go to Odak.anaTus
 * first.
 */
package com.britetro.mydreamtv.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.britetro.mydreamtv.adapter.MovieAdapter;
import com.britetro.mydreamtv.adapter.SeriesAdapter;
import com.britetro.mydreamtv.database.favorite.FavoriteViewModel;
import com.britetro.mydreamtv.database.channel.ChannelViewModel;
import com.britetro.mydreamtv.database.category.CategoryViewModel;
import com.britetro.mydreamtv.database.movies.LatestMoviesViewModel;
import com.britetro.mydreamtv.database.series.LatestSeriesViewModel;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.Channel;
import com.britetro.mydreamtv.model.Movie;
import com.britetro.mydreamtv.model.Series;
import com.britetro.mydreamtv.revize.Ayar;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.revize.Guncelle;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.revize.Odak;
import com.britetro.mydreamtv.revize.SonKanal;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import com.britetro.mydreamtv.di.activity.AppInjector;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Acts as the click listener for every MovieAdapter and SeriesAdapter it creates, so the
 * latest-series row and both history rows all report card clicks through the single onItemClick
 * method.
 */
public class MainActivity extends AppCompatActivity implements MovieAdapter.OnItemClickListener, SeriesAdapter.OnSeriesClickListener {
    @BindView(R.id.rv_latest_movies)
    RecyclerView mLatestMoviesRV;
    @BindView(R.id.rv_latest_series)
    RecyclerView mLatestSeriesRV;
    @BindView(R.id.background_image)
    ImageView mMovieBackground;
    @BindView(R.id.guideline)
    Guideline guideline;
    @BindView(R.id.messages_txt_view)
    TextView messagesTxtView;
    @BindView(R.id.messages_layout)
    ConstraintLayout messageLinearLayout;
    @BindView(R.id.logo_imageView)
    ImageView logoImageView;
    @BindView(R.id.account_valid)
    TextView accountValid;
    @BindView(R.id.mac_address)
    TextView macaddress;
    @BindView(R.id.lil_ondemand)
    LinearLayout onDemandLinearLayout;
    @BindView(R.id.lil_radio)
    LinearLayout radioLinearLayout;
    /**
     * Obtained in onCreate from viewModelFactory; here it is used only to learn whether any radio
     * channels exist.
     */
    ChannelViewModel radioViewModel;
    CategoryViewModel vodViewModel;
    LatestMoviesViewModel latestMoviesViewModel;
    LatestSeriesViewModel latestSeriesViewModel;
    // Ana vitrin şeritleri
    private SeriesAdapter recentChannelsAdapter;     // 1- Son Kanallar (canlı TV)
    /**
     * Null until mhSonSatir first finds the Devam row visible; after that the adapter is kept and
     * only reloaded when Devam.degisti() reports a change.
     */
    private SeriesAdapter continueWatchingAdapter;  // 2- Son izlenenler (Devam et)
    /**
     * Filled by AppInjector.inject in onCreate, which must happen before any ViewModelProviders
     * call reads it.
     */
    @Inject
    ViewModelFactory viewModelFactory;
    /**
     * Replaced by a new adapter on every latest-movies emission; onMovieClick looks positions up
     * in whichever one is current.
     */
    private MovieAdapter latestMoviesAdapter;
    private SeriesAdapter latestSeriesAdapter;
    /**
     * Looked up with findViewById in onCreate rather than bound; setSlidingPaneOpen swallows any
     * failure when opening or closing it.
     */
    SlidingPaneLayout slidingPane;
    FavoriteViewModel watchHistoryViewModel;

    /**
     * When Ayar.ozelSifreVar() is false the dialog is skipped and Ayar.ac takes over. Otherwise a
     * transparent custom dialog is shown, and its button compares the typed text with the stored
     * user_password and opens SettingsActivity on a match.
     */
    private void showPasswordDialog() {
        // Ayar → Özel Şifre kapalıysa dialog gösterme, doğrudan aç
        if (!com.britetro.mydreamtv.revize.Ayar.ozelSifreVar()) {
            com.britetro.mydreamtv.revize.Ayar.ac(this);
            return;
        }

        // Create the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflate the custom layout
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog builder, not a layout, hosts this view.
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

        // Get references to the password EditText and Button
        EditText passwordEditText = dialogView.findViewById(R.id.password);
        // Focus alone does not raise the keyboard, so moving D-pad focus onto the field keeps the
        // screen clear; the click listener below raises it on demand.
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });
        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        // Set the custom view to the Alert Dialog
        builder.setView(dialogView);

        // Create and show the Alert Dialog
        AlertDialog dialog = builder.create();
        // Make the dialog background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard hidden when the dialog window first appears, which matches the
        // field's no-keyboard-on-focus setting.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        // Set a click listener for the button
        enterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the password submission logic here
                String enteredPassword = passwordEditText.getText().toString();
                String correctPassword = Prefs.get("user_password");
                // An empty entry is rejected even when the stored value is also empty, and if
                // Prefs.get returns null, equals yields false, so nothing can match.
                if (!enteredPassword.isEmpty() && enteredPassword.equals(correctPassword)) {
                    // Correct password, open SettingsActivity
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else {
                    showToast("Şifre hatalı!");
                }
                // The dialog closes after either outcome, so after a wrong entry the user must
                // reopen it from the settings entry.
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation shared by the exit entry and the back key: confirming finishes this activity,
     * while cancel only closes the dialog.
     */
    private void showExitDialog() {
        // Create the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflate the custom layout
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message, null);

        // Get references to the buttons and texts
        Button yesButton = dialogView.findViewById(R.id.yes_button);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        TextView text = dialogView.findViewById(R.id.dialog_text);

        // Set the labels
        yesButton.setText(getResources().getString(R.string.close_btn_text));
        text.setText(getResources().getString(R.string.exit_message));
        title.setText(getResources().getString(R.string.close_app_title));

        // Set the custom view to the Alert Dialog
        builder.setView(dialogView);

        // Create and show the Alert Dialog
        AlertDialog dialog = builder.create();
        // Make the dialog background transparent
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Hands yesButton to Odak.odakla only after show(), when the dialog's views are attached
        // to a window.
        Odak.odakla(yesButton);

        // Set a click listener for the button
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the fetch and then observes the result. The radio entry becomes visible only when a
     * non-empty list arrives, and nothing here hides it again.
     */
    private void observeRadioChannels() {
        radioViewModel.fetchRadioChannels();
        radioViewModel.getRadioChannels().observe(this, new Observer<List<Channel>>() {
            @Override
            public void onChanged(List<Channel> channels) {
                if (channels.size() > 0) {
                    radioLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Every emission rebuilds the movies row through setupLatestMovies rather than updating the
     * existing adapter.
     */
    private void observeLatestMovies() {
        latestMoviesViewModel.fetchLatestMovies();
        latestMoviesViewModel.getLatestMovies().observe(this, movies -> setupLatestMovies(movies));

    }

    private void observeLatestSeries() {
        latestSeriesViewModel.fetchLatestSeries();
        latestSeriesViewModel.getLatestSeries().observe(this, series -> setupLatestSeries(series));

    }

    /**
     * Creates a new horizontal layout manager and adapter on each call, dropping the previous
     * ones. onItemClick reads series by position from the adapter stored here.
     */
    private void setupLatestSeries(List<Series> seriesList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLatestSeriesRV.setLayoutManager(layoutManager);
        mLatestSeriesRV.setHasFixedSize(true);
        latestSeriesAdapter = new SeriesAdapter(this,  this);
        mLatestSeriesRV.setAdapter(latestSeriesAdapter);
        latestSeriesAdapter.setSeriesList(seriesList);
    }

    /**
     * Same rebuild-per-emission pattern as the series row; the adapter stored here is the one
     * onMovieClick reads from.
     */
    private void setupLatestMovies(List<Movie> movies) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLatestMoviesRV.setLayoutManager(layoutManager);
        mLatestMoviesRV.setHasFixedSize(true);
        latestMoviesAdapter = new MovieAdapter(this, this);
        mLatestMoviesRV.setAdapter(latestMoviesAdapter);
        latestMoviesAdapter.setMovies(movies);

    }

    /**
     * Any exception from Prefs or the view is swallowed, leaving the label as the layout defined
     * it.
     */
    private void showMacAddress() {
        try {
            macaddress.setText("Mac address: " + Prefs.get("mac_address"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the message bar only for a non-empty stored message. If the message is null, length()
     * throws and the catch leaves the bar hidden.
     */
    private void showMessage() {
        try {
            String message = Prefs.get("message");
            if (message.length() != 0) {
                messageLinearLayout.setVisibility(View.VISIBLE);

                // Enable marquee effect
                messagesTxtView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                messagesTxtView.setMarqueeRepeatLimit(-1); // -1 means infinite scrolling
                messagesTxtView.setText(message);
                // A marquee only animates on a selected view, so this call is what starts the
                // scrolling.
                messagesTxtView.setSelected(true);
                messagesTxtView.setSingleLine(true);
            }
        } catch (Exception ignored) {

        }
    }
    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * Shows "Unlimited" when exp_date is "Forever"; otherwise it prints the stored date and may
     * replace it with a count of whole days left. A missing value or an unparsable exp_date_long
     * throws before any text changes, and the catch swallows it.
     */
    public void showAccountExpiry() {
        try {
            if (!Prefs.get("exp_date").equals("Forever")) {
                long today = System.currentTimeMillis() / 1000L;
                long expiry = Long.parseLong(Prefs.get("exp_date_long"));
                accountValid.setText(String.format(Locale.ENGLISH, "Expire in: %s", Prefs.get("exp_date")));
                // Switches to days once now is past expiry minus 908940 seconds. For example,
                // expiry 2,000,000 and now 1,200,000 gives 800,000 / 86,400, which is 9 days after
                // integer division; once expiry has passed, the count becomes zero or negative.
                if (today > expiry - 908940L) {
                    accountValid.setText(String.format(Locale.ENGLISH, "Expire in: %d days", (Long.parseLong(Prefs.get("exp_date_long")) - today) / (60 * 60 * 24)));
                }
            } else {
                accountValid.setText("Expire in: Unlimited");
            }
        } catch (Exception ignored) {

        }
    }
    /**
     * SonKanal.anaTik and then Devam.anaTik get the click first and return true when they have
     * consumed it. Only otherwise is the position treated as an index into latestSeriesAdapter.
     */
    @Override
    public void onItemClick(View v, int position) {
        // 1) "Son Kanallar" şeridi tıklamayı kendisi işlediyse çık
        if (SonKanal.anaTik(this, v, position)) return;

        // 2) "Son İzlenenler (Devam Et)" şeridi tıklamayı kendisi işlediyse çık
        if (Devam.anaTik(this, v, position)) return;

        // 3) Aksi halde: yeni eklenen diziler -> standart dizi detayı
        Series series = latestSeriesAdapter.getSeries(position);
        // Passes the id as a string extra and animates the clicked card's iv_poster into the
        // details screen under the transition_poster name.
        Intent seriesIntent = new Intent(this, SeriesDetailsActivity.class);
        seriesIntent.putExtra("id", series.getId().toString());
        startActivity(seriesIntent,
                ActivityOptions.makeSceneTransitionAnimation(this, v.findViewById(R.id.iv_poster), getString(R.string.transition_poster)).toBundle());
    }

    public void showToast(String message) {
        Mesaj.goster(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Odak.anaTus sees every key first; when it returns true, the key never reaches the views or
     * the activity's default handling, including back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Odak.anaTus(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every menu entry calls this from its focus handler, so the pane opens while an entry holds
     * focus and closes when one loses it; the slide listener set in onCreate shows or hides the
     * logo to match.
     */
    public void setSlidingPaneOpen(boolean open) {
        try {
            if (open) {
                slidingPane.openPane();
            } else {
                slidingPane.closePane();
            }
        } catch (Throwable ignored) {
            // Panel durumu değiştirilemezse yok sayılır
        }
    }

    /**
     * Mirrors the series path: reads the movie at this position from the current adapter and opens
     * its details screen with a shared poster transition.
     */
    @Override
    public void onMovieClick(View v, int position) {
        Movie movie = latestMoviesAdapter.getMovie(position);
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.putExtra("id", movie.getId().toString());
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, v.findViewById(R.id.iv_poster), getString(R.string.transition_poster)).toBundle());
    }

    @OnClick(R.id.lil_exit)
    void lilExitHasClicked() {
        showExitDialog();
    }

    @OnFocusChange(R.id.lil_exit)
    void lilExitHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    /**
     * Reads live_player from shared preferences. Only the default 0 adds the EXOPlayer extra; any
     * other value leaves the player extra out.
     */
    @OnClick(R.id.lil_live)
    void lilLiveHasClicked() {
        int player_id = Prefs.sharedPreferences.getInt("live_player", 0);
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("id", "live");
        if (player_id == 0) {
            intent.putExtra("player", "EXOPlayer");
        }
        startActivity(intent);
    }

    @OnFocusChange(R.id.lil_live)
    void lilLiveHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    @OnClick(R.id.lil_movies)
    void lilMoviesHasClicked() {
        Intent moviesIntent = new Intent(this, MoviesActivity.class);
        startActivity(moviesIntent);
    }

    @OnFocusChange(R.id.lil_movies)
    void lilMoviesHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    /**
     * This entry has a focus handler only; no click action is wired for it.
     */
    @OnFocusChange(R.id.lil_ondemand)
    void lilOndemandHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    /**
     * Same launch as the live entry, but with id radio_streams, and it uses the same live_player
     * preference to choose the player extra.
     */
    @OnClick(R.id.lil_radio)
    void lilRadioHasClicked() {
        int player_id = Prefs.sharedPreferences.getInt("live_player", 0);
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("id", "radio_streams");
        if (player_id == 0) {
            intent.putExtra("player", "EXOPlayer");
        }
        startActivity(intent);
    }

    @OnFocusChange(R.id.lil_radio)
    void lilRadioHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    @OnClick(R.id.lil_series)
    void lilSeriesHasClicked() {
        Intent seriesIntent = new Intent(this, SeriesActivity.class);
        startActivity(seriesIntent);
    }

    @OnFocusChange(R.id.lil_series)
    void lilSeriesHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    /**
     * Settings are never opened directly; they go through showPasswordDialog.
     */
    @OnClick(R.id.lil_settings)
    void lilSettingsHasClicked() {
        showPasswordDialog();
    }

    @OnFocusChange(R.id.lil_settings)
    void lilSettingsHasFocused(boolean focused) {
        setSlidingPaneOpen(focused);
    }

    /**
     * Son Kanallar (canlı TV) şeridini günceller.
     */
    public void mhSonKanallar() {
        // A null row view from SonKanal.satirGorunur means there is nothing to show. The first
        // visible call builds the row and its adapter, and later calls reload the list only when
        // SonKanal.degisti() is true.
        java.util.List<Series> sonList = SonKanal.sonKanallar(this);
        View satir = SonKanal.satirGorunur(this, sonList);
        if (satir == null) return;
        RecyclerView sonKRV = (RecyclerView) satir;
        if (recentChannelsAdapter == null) {
            sonKRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            sonKRV.setHasFixedSize(true);
            recentChannelsAdapter = new SeriesAdapter(this, this);
            // This flag is set only on this row's adapter, before the adapter is attached and
            // filled.
            recentChannelsAdapter.mhKanal = true;
            sonKRV.setAdapter(recentChannelsAdapter);
            recentChannelsAdapter.setSeriesList(sonList);
        } else if (SonKanal.degisti()) {
            recentChannelsAdapter.setSeriesList(sonList);
        }
    }
    /**
     * Called from every onResume. It refreshes the channel row first, then builds the Devam row on
     * first sight or reloads it only when Devam.degisti() reports a change.
     */
    public void mhSonSatir() {
        mhSonKanallar();
        // Son İzlenenler (Devam Et) şeridi
        java.util.List<Series> devamList = Devam.sonDiziler(this);
        View devamSeritv = Devam.satirGorunur(this, devamList);
        if (devamSeritv != null) {
            RecyclerView rv = (RecyclerView) devamSeritv;
            if (continueWatchingAdapter == null) {
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rv.setHasFixedSize(true);
                continueWatchingAdapter = new SeriesAdapter(this, this);
                rv.setAdapter(continueWatchingAdapter);
                continueWatchingAdapter.setSeriesList(devamList);
            } else if (Devam.degisti()) {
                continueWatchingAdapter.setSeriesList(devamList);
            }
        }
    }

    /**
     * Back never leaves the screen directly; it opens the exit confirmation instead.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * ButterKnife.bind must run before any bound view is touched, and AppInjector.inject must run
     * before ViewModelProviders reads viewModelFactory.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        AppInjector.inject(this);
        showAccountExpiry();
        showMacAddress();
        radioViewModel = ViewModelProviders.of(this, viewModelFactory).get(ChannelViewModel.class);
        vodViewModel = ViewModelProviders.of(this, viewModelFactory).get(CategoryViewModel.class);
        latestMoviesViewModel = ViewModelProviders.of(this, viewModelFactory).get(LatestMoviesViewModel.class);
        latestSeriesViewModel = ViewModelProviders.of(this, viewModelFactory).get(LatestSeriesViewModel.class);
        watchHistoryViewModel = ViewModelProviders.of(this, viewModelFactory).get(FavoriteViewModel.class);
        slidingPane = findViewById(R.id.sliding_pane);
        // A transparent fade colour means the content under the pane is not tinted as the pane
        // slides open.
        slidingPane.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
        // Keeps the logo visible only while the pane is open.
        slidingPane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                logoImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelClosed(View panel) {
                logoImageView.setVisibility(View.GONE);
            }
        });
        observeLatestMovies();
        observeLatestSeries();
        observeRadioChannels();
        showMessage();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    /**
     * Runs Guncelle.kontrol, refreshes the history rows and calls Ayar.bitisYaz on each return to
     * this screen, including right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Guncelle.kontrol(this);
        mhSonSatir();
        Ayar.bitisYaz(this);
    }
}
