/*
 * Opens MovieDetailsActivity by movie id after TestSupport.signIn and waits for the panel reply.
 * It checks the shown fields, that the favourite survives a fresh open, and the play button. Play
 * either starts VodActivity with a stream link and records the film in myhero_devam, or, with
 * movies_player set to 1, hands the stream to an installed external player package through
 * ACTION_VIEW.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: movie details from the panel, favourite, play (built-in player, MX Player), film history. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    private static MovieDetailsActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class).putExtra("id", id);
        MovieDetailsActivity a = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        // The fields are only checked once fileName is non-null. The assert fails the test if that
        // takes longer than 10 s.
        assertTrue(TestSupport.waitFor(() -> a.fileName != null, 10000));
        return a;
    }

    @Test
    public void showsThePanelInfoKeepsTheFavouriteAndPlaysInTheBuiltInPlayer() {
        MovieDetailsActivity a = open("101");
        // The info must come from a get_vod_info request naming vod_id 101.
        assertTrue(TestSupport.stub().requests().stream()
                .anyMatch(r -> r.contains("action=get_vod_info") && r.contains("vod_id=101")));
        assertEquals("The Long Chase", a.mMovieName.getText().toString());
        assertEquals("2021", a.mMovieYear.getText().toString());
        assertEquals("C. Director", a.mMovieDirector.getText().toString());

        a.favBtn.performClick();
        assertEquals(a.getString(R.string.remove_fav), a.favBtn.getText().toString());
        // A second activity for the same id shows the remove label, so the favourite is stored
        // beyond the first instance.
        assertEquals(a.getString(R.string.remove_fav), open("101").favBtn.getText().toString());

        a.findViewById(R.id.md_play_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), next.getComponent().getClassName());
        // The link is the stub's base URL, the movie/demo/demo path, and the id with its file
        // extension.
        assertEquals(TestSupport.stub().base() + "movie/demo/demo/101.mp4", next.getStringExtra("link"));
        assertEquals("movie", next.getStringExtra("movie"));
        // The filmler entry stores the stream file name under akis.
        assertTrue(a.getSharedPreferences("myhero_devam", Context.MODE_PRIVATE).getString("filmler", "")
                .contains("\"akis\":\"101.mp4\""));
    }

    @Test
    public void mxPlayerChoiceHandsTheStreamToMxPlayer() {
        // Set before opening so the activity has the choice when it sets up.
        Prefs.putInt("movies_player", 1);
        MovieDetailsActivity a = open("102");
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        // Registers the package with the shadow package manager so the app sees the external
        // player as installed.
        shadowOf(a.getPackageManager()).installPackage(mx);

        a.findViewById(R.id.md_play_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("com.mxtech.videoplayer.ad", next.getPackage());
        // The stream goes out as the Intent data, here with a .mkv extension, not as a link extra.
        assertEquals(Uri.parse(TestSupport.stub().base() + "movie/demo/demo/102.mkv"), next.getData());
    }
}
