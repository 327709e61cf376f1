/*
 * Signs in, opens MoviesActivity and walks the whole browse flow in one test. It checks the
 * category list, with id -2 at position 1 ahead of two named categories, and a full grid of three
 * movies. It then filters to two movies by a category click, searches for "heist" after the yellow
 * program key, and clicks the remaining tile, which must start MovieDetailsActivity with id 102.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.MovieAdapter;
import com.moonstar.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the movie browser. */
@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {

    @Test
    public void showsTheCatalogueFillsTheGridSearchesAndOpensAMovie() {
        TestSupport.signIn();
        MoviesActivity a = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(a.getString(R.string.movies), a.screenTitle.getText().toString());
        CategoryAdapter categories = (CategoryAdapter) a.packagesRV.getAdapter();
        assertEquals(4, categories.getCount());
        assertEquals("-2", categories.getCategory(1).getId());
        assertEquals("Action", categories.getCategory(2).getName());
        assertEquals("Comedy", categories.getCategory(3).getName());
        MovieAdapter grid = (MovieAdapter) a.mMoviesRV.getAdapter();
        assertEquals(3, grid.getItemCount());
        assertEquals("Wrong Wedding", grid.getMovie(0).getName());

        // Position 2 is Action. performItemClick with a null view drives the list's item-click
        // listener as a tap would.
        a.packagesRV.performItemClick(null, 2, 0);
        assertEquals(2, grid.getItemCount());

        // The yellow program key is what brings up the search view on this screen. setQuery with
        // submit false still narrows the grid, so filtering follows the text as it changes.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_YELLOW));
        a.searchView.setQuery("heist", false);
        assertEquals(1, grid.getItemCount());
        assertEquals("Harbour Heist", grid.getMovie(0).getName());

        // The click needs a real child view, so the test waits until the grid is laid out with no
        // pending adapter updates; child 0 is then the filtered tile.
        assertTrue(TestSupport.waitFor(() -> a.mMoviesRV.getChildCount() > 0 && !a.mMoviesRV.hasPendingAdapterUpdates(), 5000));
        a.mMoviesRV.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
    }
}
