/*
 * Opens SeriesDetailsActivity by id, or by a given Intent, and drives the episodes popup. A season
 * is picked through the spinner's listener and an episode through performItemClick, and the
 * started player Intent is then read. The tests cover display and favourite, and the continue row
 * Devam builds before and after VodActivity plays an episode. They also cover the external-player
 * choice with its download offer, and the popup being refused while the series info has not
 * arrived.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.adapter.SeriesAdapter;
import com.britetro.mydreamtv.model.Episode;
import com.britetro.mydreamtv.model.Series;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 10: series details, favourite, seasons and episodes, players, continue watching (Devam). */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailsActivityTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    private static SeriesDetailsActivity open(Intent intent) {
        SeriesDetailsActivity a = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup().get();
        // Waits up to 10 s for seriesName but, unlike the movie screen's helper, does not assert
        // that the wait succeeded.
        TestSupport.waitFor(() -> a.seriesName != null, 10000);
        return a;
    }

    private static SeriesDetailsActivity open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class).putExtra("id", id));
    }

    /**
     * season and episode are zero-based positions. Calling the listener directly picks the season
     * without depending on spinner layout. The method returns null when the click starts nothing.
     */
    private static Intent playEpisode(SeriesDetailsActivity a, int season, int episode) {
        a.findViewById(R.id.md_episodes_btn).performClick();
        TestSupport.idle();
        a.seasonsList.getOnItemSelectedListener().onItemSelected(a.seasonsList, null, season, 0);
        a.episodesList.performItemClick(null, episode, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsInfoSeasonsAndEpisodesAndPlaysTheChosenEpisode() {
        SeriesDetailsActivity a = open("201");
        assertEquals("Coast Guard", a.mMovieName.getText().toString());
        assertEquals("2020", a.mMovieYear.getText().toString());

        a.favBtn.performClick();
        TestSupport.idle();
        // A fresh activity for the same id shows the remove label, so the favourite was stored.
        assertEquals(a.getString(R.string.remove_fav), open("201").favBtn.getText().toString());

        // Positions 1 and 1 choose Season 2 and its Episode 2, whose file is 2022.mkv.
        Intent next = playEpisode(a, 1, 1);
        assertTrue(a.episodesPopup.isShowing());
        assertEquals("Season 2", ((TextView) a.seasonsList.getAdapter().getView(1, null, a.seasonsList)
                .findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals(2, a.episodesList.getAdapter().getCount());
        assertEquals("Episode 2", ((Episode) a.episodesList.getAdapter().getItem(1)).getName());
        assertEquals(VodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.stub().base() + "series/demo/demo/2022.mkv", next.getStringExtra("link"));
        assertEquals("series", next.getStringExtra("movie"));
    }

    @Test
    public void continueWatchingMovesToTheNextEpisodeOnceOneIsWatched() {
        Intent episode1 = playEpisode(open("201"), 0, 0);
        List<?> row = Devam.sonDiziler(RuntimeEnvironment.getApplication());
        // Playing the first episode of season 1 puts the series in the continue list with a name
        // beginning "S1 B1".
        assertTrue(((Series) row.get(0)).getName().startsWith("S1 B1"));

        VodActivity player = Robolectric.buildActivity(VodActivity.class, episode1).setup().get();
        // The player is started with the episode's own Intent, and the test waits up to 20 s for
        // it to finish by itself.
        assertTrue(TestSupport.waitFor(player::isFinishing, 20000));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView continueRow = home.findViewById(R.id.rv_son_diziler);
        assertTrue(TestSupport.waitFor(() -> continueRow.getChildCount() > 0 && !continueRow.hasPendingAdapterUpdates(), 5000));
        // After the watched episode, the continue entry moves on to "S1 B2".
        assertTrue(((SeriesAdapter) continueRow.getAdapter()).getSeries(0).getName().startsWith("S1 B2"));
        continueRow.getChildAt(0).performClick();
        Intent fromRow = shadowOf(home).getNextStartedActivity();
        assertTrue(fromRow.getBooleanExtra("mh_devam", false));
        SeriesDetailsActivity resumed = open(fromRow);
        // A resumed open starts the player without any click, so the test waits for a started
        // activity. The link then names 2012.mp4, the next episode's file.
        assertTrue(TestSupport.waitFor(() -> shadowOf(resumed).peekNextStartedActivity() != null, 5000));
        assertEquals(TestSupport.stub().base() + "series/demo/demo/2012.mp4",
                shadowOf(resumed).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void externalPlayersGetTheStreamOrTheirDownloadIsOffered() {
        // series_player 2 selects the external player checked below. While its package is missing,
        // the click starts nothing and a dialog names the player instead.
        Prefs.putInt("series_player", 2);
        SeriesDetailsActivity a = open("202");
        assertEquals(null, playEpisode(a, 0, 0));
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) download.findViewById(R.id.dialog_text)).getText().toString()
                .contains(a.getString(R.string.vlc_player)));
        download.findViewById(R.id.yes_button).performClick();
        // Yes starts a market: URI carrying the player's package id.
        assertEquals(Uri.parse("market://details?id=org.videolan.vlc"), shadowOf(a).getNextStartedActivity().getData());

        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(a.getPackageManager()).installPackage(vlc);
        a.episodesList.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("org.videolan.vlc.gui.video.VideoPlayerActivity", next.getComponent().getClassName());
        assertEquals("video/*", next.getType());
        assertEquals(Uri.parse(TestSupport.stub().base() + "series/demo/demo/2111.mp4"), next.getData());
    }

    @Test
    public void episodesWaitForTheSeriesInfo() {
        SeriesDetailsActivity a = Robolectric.buildActivity(SeriesDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class).putExtra("id", "999")).setup().get();
        // Waits until the request for series 999 has gone out, then a further 300 ms so its reply
        // has had time to be handled.
        assertTrue(TestSupport.waitFor(() -> TestSupport.stub().requests().stream().anyMatch(r -> r.contains("series_id=999")), 10000));
        TestSupport.waitFor(() -> false, 300);
        a.findViewById(R.id.md_episodes_btn).performClick();
        TestSupport.idle();
        // Without the series info the popup stays closed and a toast is shown instead.
        assertFalse(a.episodesPopup.isShowing());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
