/*
 * Robolectric tests of the sign-in screen against the stub server that TestSupport runs. They
 * check four paths: a good sign-in stores the account in Prefs and fills the database, an empty
 * field or refused login keeps the screen open, a repeat launch within a day goes straight home,
 * and a sign-in to another server clears stored history. Whether the lists were loaded is judged
 * by counting "action=get_live_streams" requests in the stub's shared request log against a
 * baseline taken first.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Used to open the database and the raw shared preference files the tests edit directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresTheAccountLoadsTheListsAndOpensHome() {
        // The returned intent is the one the splash screen started, so its component shows where
        // the sign-in led.
        Intent next = TestSupport.signIn();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.stub().base(), Prefs.getString("domain"));
        assertEquals("demo", Prefs.getString("username"));
        assertEquals("demo", Prefs.getString("password"));
        assertEquals("4070908800", Prefs.getString("exp_date_long"));
        assertEquals("Welcome to the demo panel", Prefs.getString("message"));
        // Only checks that some value was stored, not what it is.
        assertFalse(Prefs.getString("mac_address").isEmpty());
        AppDatabase db = AppDatabase.getInstance(app);
        // The counts and names below are the stub's catalogue data as saved to the database by the
        // sign-in.
        assertEquals(4, db.categoryDao().getCategories("live").size());
        assertEquals("Comedy", db.categoryDao().getCategories("vod").get(1).getName());
        assertEquals(2, db.categoryDao().getCategories("series").size());
        assertEquals(2, db.channelDao().getChannels("1").size());
        assertEquals("Demo Radio One", db.channelDao().getRadioChannels().get(0).getName());
        assertEquals("Wrong Wedding", db.movieDao().getLatestMovies(10).get(0).getName());
        assertEquals("Deep Rivers", db.seriesDao().getLatestSeries(10).get(0).getName());
    }

    @Test
    public void anEmptyFieldOrARefusedLoginStaysWithAMessage() {
        SplashScreen splash = TestSupport.launch().get();
        String base = TestSupport.stub().base();
        // The stub's log also holds requests from earlier in the run, so later counts are compared
        // against this baseline rather than zero.
        int loads = count(TestSupport.stub().requests(), "action=get_live_streams");

        // An empty password is rejected on the device with a toast, before any request is made.
        TestSupport.submit(splash, base, "demo", "");
        assertEquals(splash.getString(R.string.home_fill_fields), ShadowToast.getTextOfLatestToast());

        TestSupport.submit(splash, base, "demo", "wrong");
        String refused = splash.getString(R.string.home_login_refused);
        // The refusal comes back from the stub asynchronously, so the toast is polled for up to 20
        // s.
        assertTrue(TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", Prefs.getString("username"));
        // The activate button is enabled again so the user can retry.
        assertTrue(TestSupport.activateButton(splash).isEnabled());
        assertEquals(loads, count(TestSupport.stub().requests(), "action=get_live_streams"));
    }

    @Test
    public void theSameAccountWithinADaySkipsTheLoad() {
        // Runs the home screen on the sign-in's intent so the app is left in the state a real
        // sign-in leaves.
        Robolectric.buildActivity(MainActivity.class, TestSupport.signIn()).setup();
        int loads = count(TestSupport.stub().requests(), "action=get_live_streams");

        SplashScreen again = TestSupport.launch().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(loads, count(TestSupport.stub().requests(), "action=get_live_streams"));

        // Moves the stored "zaman" timestamp back 25 hours, past the one-day window, so the next
        // launch must stay on the sign-in screen.
        app.getSharedPreferences("moonstar_acilis", Context.MODE_PRIVATE).edit()
                .putLong("zaman", System.currentTimeMillis() - 25L * 60 * 60 * 1000).commit();
        SplashScreen later = TestSupport.launch().get();
        assertFalse(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void signingInToAnotherServerWipesTheHistory() {
        TestSupport.signIn();
        app.getSharedPreferences("myhero_devam", Context.MODE_PRIVATE).edit()
                .putString("diziler", "[{\"id\":\"201\",\"ad\":\"Coast Guard\"}]").commit();

        SplashScreen splash = TestSupport.launch().get();
        TestSupport.submit(splash, TestSupport.stub().base().replace("127.0.0.1", "localhost"), "demo", "demo");
        assertTrue(TestSupport.waitFor(splash::isFinishing, 30000));

        assertFalse(app.getSharedPreferences("myhero_devam", Context.MODE_PRIVATE).contains("diziler"));
    }

    /**
     * Counts requests containing the given text; for example, a log of
     * "…action=get_live_streams&…" and "…action=get_vod_streams…" with part
     * "action=get_live_streams" gives 1.
     */
    private static int count(List<String> requests, String part) {
        int n = 0;
        for (String r : requests) if (r.contains(part)) n++;
        return n;
    }
}
