/*
 * Robolectric tests of VodActivity, each started with an intent carrying a name, the "movie" type
 * and a link that StreamUrls builds from the signed-in account. Progress is read back from the
 * "myhero_devam" preferences, where the tests expect "b_f_" plus the file name for a finished
 * movie, "b_" for a finished series episode and "k_" for a saved position. A static speed field on
 * Hiz is reset after each test by reflection.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.utils.StreamUrls;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the built-in player with Devam (resume, finished), Hiz, FilmSecenek/Oran and Altyazi. */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {

    /**
     * The expected request "/movie/demo/demo/101.mp4" carries the account, so links are only built
     * after signing in.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    @After
    public void normalSpeed() throws Exception {
        // The static float keeps its value across tests; without this reset, a test that picks 2x
        // could leave later players at that speed.
        java.lang.reflect.Field hiz = Class.forName("com.britetro.mydreamtv.revize.Hiz").getDeclaredField("hiz");
        hiz.setAccessible(true);
        hiz.setFloat(null, 1f);
    }

    private static SharedPreferences devam() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myhero_devam", Context.MODE_PRIVATE);
    }

    private static ActivityController<VodActivity> play(String type, String file) {
        return play(type, file, true);
    }

    /**
     * With setup true the activity runs its whole start-up lifecycle; with false it is only
     * created, so a test can act between start and resume.
     */
    private static ActivityController<VodActivity> play(String type, String file, boolean setup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodActivity.class)
                .putExtra("name", "Film").putExtra("movie", type)
                .putExtra("link", StreamUrls.getStreamUrl(type, file));
        ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class, intent);
        return setup ? c.setup() : c.create();
    }

    private static SimpleExoPlayer player(VodActivity a) {
        return (SimpleExoPlayer) a.playerView.getPlayer();
    }

    /** The MENU key (Hiz's window hook) opens FilmSecenek's options; picks one. */
    private static void menu(VodActivity a, int item) {
        // Both key halves go through the window callback, so any callback wrapped around the
        // window sees the MENU press; the newest dialog is then the options list, and item is the
        // row clicked.
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    @Test
    public void playsThePanelStreamToTheEndAndMarksItWatched() {
        VodActivity a = play("movie", "101.mp4").get();
        DefaultTrackSelector selector = (DefaultTrackSelector) player(a).getTrackSelector();
        // Text tracks flagged default or forced are excluded from automatic selection.
        assertEquals(C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED,
                selector.getParameters().disabledTextTrackSelectionFlags);

        // Playing to the end of the short stub stream closes the screen, so the test waits up to
        // 20 s for that.
        assertTrue(TestSupport.waitFor(a::isFinishing, 20000));
        assertTrue(TestSupport.stub().requests().contains("/movie/demo/demo/101.mp4"));
        assertTrue(devam().getBoolean("b_f_101.mp4", false));
    }

    @Test
    public void resumesAtTheSavedPositionAndStoresProgressOnStop() {
        // Seeds a saved position of 700 ms for this file before the player is built.
        devam().edit().putLong("k_2011.mp4", 700L).commit();
        // Started but not resumed, so the restored position can be read before playback moves it.
        ActivityController<VodActivity> c = play("series", "2011.mp4", false).start();
        SimpleExoPlayer player = player(c.get());
        assertEquals(700L, player.getCurrentPosition());
        c.resume();
        // The stop below needs a known duration to judge how much is left, so it waits for one.
        assertTrue(TestSupport.waitFor(() -> player.getDuration() > 0, 10000));
        c.pause().stop();
        // within the last 15 s of the 1 s stream: counted as watched, no position kept
        assertTrue(devam().getBoolean("b_2011.mp4", false));
        assertFalse(devam().contains("k_2011.mp4"));
    }

    @Test
    public void speedListAndOptionsMenuActOnThePlayer() {
        ActivityController<VodActivity> c = play("movie", "102.mkv", false).start();
        VodActivity a = c.get();
        // Pausing before resume keeps the short stream from running out while the menus are
        // tested; the play click near the end starts it again.
        a.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick();
        c.resume();
        assertTrue(TestSupport.waitFor(() -> player(a).getPlaybackState() == Player.STATE_READY, 10000));
        // Row 0 opens a DialogFragment, which only appears in the fragment manager after the
        // looper idles.
        menu(a, 0);
        TestSupport.idle();
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof DialogFragment);
        // Row 3 switches the view to fill resize mode.
        menu(a, 3);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.getResizeMode());

        // The speed button is found by its tag on the decor view rather than by a layout id.
        View speedButton = a.getWindow().getDecorView().findViewWithTag("ms_hiz_dugme");
        assertNotNull(speedButton);
        speedButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 0);
        SimpleExoPlayer player = player(a);
        // The new speed reaches the player asynchronously, hence the wait of up to 2 s.
        assertTrue(TestSupport.waitFor(() -> player.getPlaybackParameters().speed == 2f, 2000));

        a.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        assertTrue(TestSupport.waitFor(a::isFinishing, 20000));
        assertTrue(devam().getBoolean("b_f_102.mkv", false));
    }

    @Test
    public void withoutALinkTheScreenCloses() {
        // The intent has no "link" extra; the activity finishes and never assigns playerView.
        VodActivity a = Robolectric.buildActivity(VodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VodActivity.class).putExtra("movie", "movie")).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(null, a.playerView);
    }
}
