/*
 * Plays one film or episode with ExoPlayer while the activity is started. onCreate reads the
 * extras and wires the two buttons; onStart builds the player and onStop releases it, so a player
 * exists only between those calls. Devam restores the saved position when the player is built,
 * saves it on release, and marks the item finished when playback ends, which also closes the
 * screen.
 */
package com.britetro.mydreamtv.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britetro.mydreamtv.QuickPlayerApp;
import com.britetro.mydreamtv.revize.Altyazi;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.revize.Guvenli;
import com.britetro.mydreamtv.revize.Oran;
import com.britetro.mydreamtv.utils.DialogUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.moonstar.player.R;

/**
 * Built-in film and episode player. Plays the "link" extra; "movie" ("movie" or "series") keys
 * the resume position and the finished flag kept by Devam. The speed button and key, the options
 * menu (FilmSecenek), full screen and the on-screen back button are added by the revize helpers
 * that Dil.kur runs for every activity.
 */
public class VodActivity extends AppCompatActivity {

    PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private String link;
    private String type;
    private boolean dialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        // If this returns true, link is never read, so it stays null and onStart never builds a
        // player.
        if (Guvenli.vodBaglantiYok(this)) return;
        link = getIntent().getStringExtra("link");
        type = getIntent().getStringExtra("movie");
        playerView = findViewById(R.id.player_view);
        ((TextView) findViewById(R.id.vod_name)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.audio_button).setOnClickListener(v -> f0());
        findViewById(R.id.ratio_button).setOnClickListener(v -> g0());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null link also covers a missing "link" extra.
        if (link != null) initializePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    private void initializePlayer() {
        // Guards against building a second player if onStart runs again before onStop.
        if (player != null) return;
        trackSelector = new DefaultTrackSelector(this);
        // The parameters pass through Altyazi.kapali before the player is built, so they apply
        // from the first track selection.
        trackSelector.setParameters((DefaultTrackSelector.Parameters) Altyazi.kapali(this, trackSelector.getParameters()));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "MoonStar"));
        player = new SimpleExoPlayer.Builder(this, ((QuickPlayerApp) getApplication()).buildRenderersFactory(true))
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The item is marked finished before finish(); the following onStop still releases
                // the player and calls konumKaydet.
                if (state == Player.STATE_ENDED) {
                    Devam.bitti(VodActivity.this, link, type);
                    finish();
                }
            }
        });
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(link)));
        player.prepare();
        // The position is loaded after prepare and before setPlayWhenReady, so any seek it makes
        // happens before playback starts.
        Devam.konumYukle(this, player, link, type);
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        // onStop can run without a player, for example when link was null.
        if (player == null) return;
        // The position is saved before release, because it must be read from a live player.
        Devam.konumKaydet(this, player, link, type);
        player.release();
        // Clearing the field lets the next onStart build a new player.
        player = null;
        playerView.setPlayer(null);
    }

    /** Audio and subtitle track dialog (FilmSecenek items 0 and 1, the audio button). */
    public void f0() {
        // dialogShowing blocks a second dialog while one is open, and the dismiss callback clears
        // it. Nothing opens when hasTracks is false.
        if (!dialogShowing && DialogUtils.hasTracks(trackSelector)) {
            dialogShowing = true;
            DialogUtils.create(trackSelector, dialog -> dialogShowing = false)
                    .show(getSupportFragmentManager(), null);
        }
    }

    /** Next aspect ratio (FilmSecenek item 3, the ratio button). */
    public void g0() {
        Oran.degistir(this, playerView);
    }
}
