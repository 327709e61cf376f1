/*
 * Exercises SeriesActivity after signIn: the category list and unfiltered grid, filtering by
 * category, search, opening a series, thread shutdown on destroy, and the adult-category password
 * dialogs. open builds the activity and idles it, clickCategory finds a category by name and
 * clicks it through the list, and grid reads the series adapter. The adult test inserts its own
 * category and series into the database before opening, so they are part of what the activity
 * loads.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.SeriesAdapter;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.Series;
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

import java.util.Collections;
import java.util.Set;

/** Job 8: the series browser; the adult-category password rules it shares with the movie browser. */
@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    private static SeriesActivity open() {
        SeriesActivity a = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        // Idling after setup lets posted work from create fill the lists before anything is
        // asserted.
        TestSupport.idle();
        return a;
    }

    private static SeriesAdapter grid(SeriesActivity a) {
        return (SeriesAdapter) a.mSeriesRV.getAdapter();
    }

    private static void clickCategory(SeriesActivity a, String name) {
        CategoryAdapter categories = (CategoryAdapter) a.packagesRV.getAdapter();
        // A name that matches no category clicks nothing, and the asserts that follow fail
        // instead. The idle afterwards lets filtering or a dialog posted by the click finish.
        for (int i = 0; i < categories.getCount(); i++) {
            if (categories.getCategory(i).getName().equals(name)) a.packagesRV.performItemClick(null, i, 0);
        }
        TestSupport.idle();
    }

    @Test
    public void showsAllNewestFirstAndACategorySearchesAndOpensASeries() {
        SeriesActivity a = open();
        assertEquals(a.getString(R.string.series), a.screenTitle.getText().toString());
        CategoryAdapter categories = (CategoryAdapter) a.packagesRV.getAdapter();
        assertEquals(4, categories.getCount());
        // Ids -1 and -2 come before the real categories. With the opening selection the grid shows
        // both series, Deep Rivers first.
        assertEquals("-1", categories.getCategory(0).getId());
        assertEquals("-2", categories.getCategory(1).getId());
        assertEquals("Drama", categories.getCategory(2).getName());
        assertEquals(2, grid(a).getItemCount());
        assertEquals("Deep Rivers", grid(a).getSeries(0).getName());

        clickCategory(a, "Drama");
        assertEquals(1, grid(a).getItemCount());
        assertEquals("Coast Guard", grid(a).getSeries(0).getName());

        // tvSearch opens the search view on this screen, unlike the yellow key in the movie
        // browser.
        a.tvSearch.performClick();
        // The lower-case "rivers" still matches Deep Rivers, so the filter ignores case.
        a.searchView.setQuery("rivers", false);
        assertEquals(1, grid(a).getItemCount());
        assertEquals("Deep Rivers", grid(a).getSeries(0).getName());

        // The same layout wait as in the movie browser; child 0 is then Deep Rivers, id 202.
        assertTrue(TestSupport.waitFor(() -> a.mSeriesRV.getChildCount() > 0 && !a.mSeriesRV.hasPendingAdapterUpdates(), 5000));
        a.mSeriesRV.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("id"));
    }

    @Test
    public void closingTheScreenStopsItsClock() {
        // A snapshot of the live threads is taken so that threadsEnd can tell threads started by
        // the activity from those that already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(SeriesActivity.class).setup().pause().stop().destroy();
        assertTrue(TestSupport.threadsEnd(SeriesActivity.class, before));
    }

    @Test
    public void anAdultCategoryFirstCreatesThenAsksForThePassword() {
        // show_adults lets the adult category appear in the list.
        Prefs.putBoolean("show_adults", true);
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Category 29 and the series After Dark inside it exist only for this test.
        db.categoryDao().insertAll(Collections.singletonList(new Category("29", "XXX Nights", "series")));
        Series night = new Series();
        night.name = "After Dark";
        night.seriesId = 299;
        night.categoryId = "29";
        db.seriesDao().insertAll(Collections.singletonList(night));
        SeriesActivity a = open();

        clickCategory(a, "XXX Nights");
        // The first click on the adult category shows the create dialog, which has a confirm
        // field, rather than the entry dialog.
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) create.findViewById(R.id.password)).setText("12");
        ((EditText) create.findViewById(R.id.confirm_password)).setText("12");
        // "12" is rejected as not four digits, and then 1234 against 4321 is rejected as not
        // matching. Both failures leave the dialog open for another try.
        create.findViewById(R.id.save_password).performClick();
        assertEquals(a.getString(R.string.pass_only_4_digits), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.password)).setText("1234");
        ((EditText) create.findViewById(R.id.confirm_password)).setText("4321");
        create.findViewById(R.id.save_password).performClick();
        assertEquals(a.getString(R.string.pass_must_be_same), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.confirm_password)).setText("1234");
        create.findViewById(R.id.save_password).performClick();
        // Saving stores the password but does not open the category: the grid still shows all
        // three series.
        assertEquals("1234", Prefs.getString("user_password"));
        assertEquals(3, grid(a).getItemCount());

        clickCategory(a, "XXX Nights");
        AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) enter.findViewById(R.id.password)).setText("0000");
        enter.findViewById(R.id.enter_password).performClick();
        assertEquals(3, grid(a).getItemCount());

        clickCategory(a, "XXX Nights");
        enter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) enter.findViewById(R.id.password)).setText("1234");
        enter.findViewById(R.id.enter_password).performClick();
        assertEquals(1, grid(a).getItemCount());
        assertEquals("After Dark", grid(a).getSeries(0).getName());
    }
}
