/*
 * Robolectric tests that drive MainActivity on a landscape TV-sized screen against data from
 * TestSupport. They cover the catalogue rows and account labels, the history rows filled through
 * SonKanal and Devam, menu and row clicks, D-pad focus, the settings password gate, the exit
 * dialog and the expiry labels. Each test starts from TestSupport.stub(). The private helpers read
 * results back from the activity: the next started Intent, the focused view, a label's text or an
 * adapter's item count.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.Episode;
import com.britetro.mydreamtv.model.Season;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.revize.SonKanal;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The qualifiers give a 960 by 540 dp landscape screen, so the layouts load as they would on a
 * display of that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {
    /**
     * FAR is the date text the account labels are expected to show. The same instant, in seconds,
     * is fed as exp_date_long in expiryLabelsFollowTheAccount. SimpleDateFormat formats in the
     * JVM's default time zone, so the day it yields depends on that zone.
     */
    private static final String FAR = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(4070908800000L));

    @Before
    public void stub() {
        // The row counts and texts asserted below depend on the data this sets up before each
        // test.
        TestSupport.stub();
    }

    @Test
    public void homeShowsTheAccountAndTheCatalogueRows() {
        MainActivity home = TestSupport.home().get();

        assertEquals(3, rowCount(home, R.id.rv_latest_movies));
        assertEquals(2, rowCount(home, R.id.rv_latest_series));
        assertEquals("Expire in: " + FAR, text(home, R.id.account_valid));
        // mh_bitis can carry a second line after the date, so only the prefix up to the newline is
        // checked here; expiryLabelsFollowTheAccount covers that second line.
        assertTrue(text(home, R.id.mh_bitis).startsWith("Expires: " + FAR + "\n"));
        assertEquals("Mac address: " + Prefs.getString("mac_address"), text(home, R.id.mac_address));
        assertEquals(View.VISIBLE, home.findViewById(R.id.messages_layout).getVisibility());
        assertEquals("Welcome to the demo panel", text(home, R.id.messages_txt_view));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lil_radio).getVisibility());
        // With no watched channel yet the recent-channels row stays hidden; the next test makes it
        // appear.
        assertEquals(View.GONE, home.findViewById(R.id.rv_son_kanallar).getVisibility());
    }

    @Test
    public void aWatchedChannelAndEpisodeFillTheHistoryRowsWhichOpenThem() {
        ActivityController<MainActivity> c = TestSupport.home();
        MainActivity home = c.get();
        AppDatabase db = AppDatabase.getInstance(home);
        CategoryAdapter categories = new CategoryAdapter(home);
        categories.setCategories(db.categoryDao().getCategories("live"));
        LiveAdapter channels = new LiveAdapter(home);
        channels.setChannels(db.channelDao().getChannels("1"));
        // The positions 0 and 1 pick a category and a channel from the adapters just filled; the
        // later check expects kanal_live_id to read "2".
        SonKanal.kaydet(home, categories, 0, channels, 1);
        Episode episode = new Episode();
        episode.setNumber("2");
        episode.setFileName("2012.mp4");
        Season season = new Season();
        season.setName("Season 1");
        season.setEpisodes(Collections.singletonList(episode));
        // A one-season, one-episode show with id "201" is handed to Devam.kaydet, so the continue
        // row should hold exactly one entry.
        Devam.kaydet(home, "201", "Coast Guard", "", Collections.singletonList(season), season, episode);

        // The history rows are only expected to refresh on resume, so the controller is paused and
        // resumed, and idle then lets posted work finish.
        c.pause().resume();
        TestSupport.idle();
        assertEquals(1, rowCount(home, R.id.rv_son_kanallar));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rv_son_kanallar_textview).getVisibility());
        assertEquals(1, rowCount(home, R.id.rv_son_diziler));

        // Clicking the channel entry starts the live screen and also writes kanal_live_id to the
        // myhero_devam preferences.
        Intent live = click(home, ((RecyclerView) home.findViewById(R.id.rv_son_kanallar)).getChildAt(0));
        assertEquals("live", live.getStringExtra("id"));
        assertEquals("2", home.getSharedPreferences("myhero_devam", 0).getString("kanal_live_id", null));
        Intent resume = click(home, ((RecyclerView) home.findViewById(R.id.rv_son_diziler)).getChildAt(0));
        assertEquals(SeriesDetailsActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("201", resume.getStringExtra("id"));
        // The resume Intent carries mh_devam set to true, which a plain open from the
        // latest-series row does not set.
        assertTrue(resume.getBooleanExtra("mh_devam", false));
    }

    @Test
    public void menuItemsAndRowsOpenTheirScreens() {
        MainActivity home = TestSupport.home().get();

        // lil_live opens LiveActivity with id "live" and a player extra; the other menu items are
        // checked only by their target class or id.
        Intent live = click(home, home.findViewById(R.id.lil_live));
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("live", live.getStringExtra("id"));
        assertEquals("EXOPlayer", live.getStringExtra("player"));
        assertEquals("radio_streams", click(home, home.findViewById(R.id.lil_radio)).getStringExtra("id"));
        assertEquals(MoviesActivity.class.getName(), click(home, home.findViewById(R.id.lil_movies)).getComponent().getClassName());
        assertEquals(SeriesActivity.class.getName(), click(home, home.findViewById(R.id.lil_series)).getComponent().getClassName());

        RecyclerView movies = home.findViewById(R.id.rv_latest_movies);
        // findViewHolderForAdapterPosition needs laid-out items. Position 0 of the latest movies
        // is expected to be id 103, and position 1 of the latest series id 201.
        Intent movie = click(home, movies.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("103", movie.getStringExtra("id"));
        RecyclerView series = home.findViewById(R.id.rv_latest_series);
        Intent show = click(home, series.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(SeriesDetailsActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("201", show.getStringExtra("id"));
    }

    @Test
    public void dpadMovesBetweenRowsAndToTheMenu() {
        // Leaving touch mode lets requestFocus take hold on the row items and lets D-pad keys move
        // focus between them.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity home = TestSupport.home().get();
        RecyclerView movies = home.findViewById(R.id.rv_latest_movies);
        RecyclerView series = home.findViewById(R.id.rv_latest_series);
        movies.getChildAt(0).requestFocus();

        // DOWN from the first movie lands inside the series row. LEFT must then reach a menu item,
        // recognised by a resource entry name that starts with lil_.
        assertEquals(series, key(home, KeyEvent.KEYCODE_DPAD_DOWN).getParent());
        assertTrue(home.getResources().getResourceEntryName(key(home, KeyEvent.KEYCODE_DPAD_LEFT).getId()).startsWith("lil_"));
    }

    @Test
    public void settingsOpenDirectlyWithoutACustomPasswordElseOnlyForTheRightOne() {
        // Built straight with buildActivity instead of TestSupport.home; setup() runs create,
        // start and resume.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View settings = home.findViewById(R.id.lil_settings);

        assertEquals(SettingsActivity.class.getName(), click(home, settings).getComponent().getClassName());
        // With user_password unset or set to 2625, the click opens SettingsActivity with no
        // dialog; only 1234 below brings up the password dialog.
        Prefs.putString("user_password", "2625");
        assertEquals(SettingsActivity.class.getName(), click(home, settings).getComponent().getClassName());

        Prefs.putString("user_password", "1234");
        // An empty entry and a wrong entry both start nothing and show the same toast;
        // enterPassword reopens the dialog on each pass of the loop.
        for (String wrong : new String[]{"", "4321"}) {
            assertNull(enterPassword(home, settings, wrong));
            assertEquals("Şifre hatalı!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(SettingsActivity.class.getName(), enterPassword(home, settings, "1234").getComponent().getClassName());
    }

    @Test
    public void backAndTheExitItemAskBeforeClosing() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Back does not finish at once. It shows the exit dialog, and cancel must dismiss it while
        // the activity keeps running.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_message), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // The lil_exit menu item raises the same kind of dialog, and its yes button finishes the
        // activity.
        home.findViewById(R.id.lil_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiryLabelsFollowTheAccount() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // now is in epoch seconds, matching exp_date_long, which holds seconds as a string.
        long now = System.currentTimeMillis() / 1000L;

        // Empty seconds with exp_date "Forever" gives "Unlimited" in both labels.
        expiry(home, "Forever", "");
        assertEquals("Expire in: Unlimited", text(home, R.id.account_valid));
        assertEquals("Expires: Unlimited", text(home, R.id.mh_bitis));

        expiry(home, FAR, "4070908800");
        assertEquals("Expire in: " + FAR, text(home, R.id.account_valid));

        // The expiry is 2 days plus 5000 s ahead. account_valid shows "2 days" while mh_bitis
        // shows "3 days left", so the two labels count partial days differently. The extra 5000 s
        // keeps the value off an exact day boundary, and the short time left also switches
        // mh_bitis to the asserted ARGB colour.
        expiry(home, "soon", String.valueOf(now + 2 * 86400 + 5000));
        assertEquals("Expire in: 2 days", text(home, R.id.account_valid));
        assertEquals("Expires: soon\n3 days left", text(home, R.id.mh_bitis));
        assertEquals(0xFFFF8A80, ((TextView) home.findViewById(R.id.mh_bitis)).getCurrentTextColor());

        // An expiry one day in the past puts "Membership expired" on the second line.
        expiry(home, "gone", String.valueOf(now - 86400));
        assertEquals("Expires: gone\nMembership expired", text(home, R.id.mh_bitis));
    }

    /** Presses a key; returns the focused view after it. */
    private static View key(MainActivity home, int code) {
        // The key is dispatched through the activity so that its own key handling decides the
        // move, and focus is read from the decor view.
        View decor = home.getWindow().getDecorView();
        // Robolectric's Activity.getCurrentFocus only returns what a test set, not the window's focus
        shadowOf(home).setCurrentFocus(decor.findFocus());
        // Only ACTION_DOWN is sent; no matching ACTION_UP follows.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        return decor.findFocus();
    }

    private static void expiry(MainActivity home, String date, String seconds) {
        // Both preferences must be written before the two calls below redraw the labels the test
        // reads.
        Prefs.putString("exp_date", date);
        Prefs.putString("exp_date_long", seconds);
        home.showAccountExpiry();
        com.britetro.mydreamtv.revize.Ayar.bitisYaz(home);
    }

    private static Intent enterPassword(MainActivity home, View settings, String password) {
        // Opens the password dialog. The method returns null when the entered password starts no
        // activity.
        click(home, settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        return click(home, dialog.findViewById(R.id.enter_password));
    }

    /** Clicks and returns the activity started by it, if any. */
    private static Intent click(MainActivity home, View v) {
        v.performClick();
        // idle runs posted main-looper work, so an activity started from a posted task is still
        // caught. getNextStartedActivity also consumes the Intent, so each click's Intent is read
        // only once.
        TestSupport.idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static int rowCount(MainActivity home, int id) {
        // Counts adapter items rather than laid-out children, so it works for rows that are not
        // yet laid out.
        return ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount();
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
