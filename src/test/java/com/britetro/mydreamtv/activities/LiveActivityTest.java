/*
 * Drives LiveActivity under Robolectric for TV channels and radio, starting it with a click on the
 * home screen after a sign-in against the stub, and checks what the stub was asked for. Playback
 * is observed two ways: the ExoPlayer state on video_view, and the count of
 * /live/demo/demo/<id>.ts requests the stub logged, which plays compares before and after an
 * action. Small helpers send remote keys, click views, long-press list rows, pick list-dialog
 * entries and fill the password dialog, each idling the main looper afterwards so posted work
 * runs. Each test starts from an empty database, so rows saved by an earlier test are gone.
 */
package com.britetro.mydreamtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.britetro.mydreamtv.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.utils.Prefs;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.moonstar.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubs.IptvStub;

/** Live TV and radio (jobs 5 and 6) against the panel stand-in, started as the home screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Path prefix of the demo user's live streams; a channel id and .ts complete it, for example
     * /live/demo/demo/3.ts.
     */
    private static final String STREAM = "/live/demo/demo/";
    private IptvStub stub;
    private MainActivity home;
    /**
     * Kept so tests can drive the lifecycle of the screen that start built.
     */
    private ActivityController<LiveActivity> live;

    /** Signed in to the stub, on the home screen; favourites and locks of earlier tests gone. */
    @Before
    public void signedIn() {
        // Cleared before signing in, because sign-in fills the database again from the stub;
        // clearing afterwards would also drop what sign-in stored.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
        stub = TestSupport.stub();
        home = TestSupport.home().get();
    }

    /**
     * Asks the stub directly, outside the app, so tests compare what the screen shows with the
     * stub's own answer.
     */
    private <T> T panel(String action, TypeToken<T> type) throws Exception {
        // The action may carry extra parameters, for example get_short_epg&stream_id=1.
        URL url = new URL(stub.base() + "player_api.php?username=demo&password=demo&action=" + action);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new Gson().fromJson(in, type.getType());
        }
    }

    /** Clicks the home screen's Live TV or Radio item and starts the screen it asks for. */
    private LiveActivity start(int item) {
        // The home item only records an intent; both the TV and radio items have to name
        // LiveActivity, and the screen is then built from that intent.
        home.findViewById(item).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return live.get();
    }

    private LiveActivity open() {
        LiveActivity a = start(R.id.lil_live);
        // STATE_BUFFERING is 2, so a state of at least 2 means the player was given media:
        // buffering, ready (3) or ended (4); state gives -1 while there is no player.
        assertTrue("first channel plays", waitFor(() -> state(a) >= Player.STATE_BUFFERING, 30000));
        return a;
    }

    private int count(String path) {
        int n = 0;
        // Matching is by prefix, so count(STREAM) counts every stream request and count(STREAM +
        // "1.ts") only channel 1's, not channel 11's.
        for (String r : stub.requests()) if (r.startsWith(path)) n++;
        return n;
    }

    /** Runs the action and waits until the stub is asked for this channel's stream. */
    private boolean plays(String id, Runnable action) {
        // Counting before the action keeps earlier requests out; the stub must receive a new
        // request for this channel within 30 seconds.
        int before = count(STREAM + id + ".ts");
        action.run();
        return waitFor(() -> count(STREAM + id + ".ts") > before, 30000);
    }

    /** The main thread's clock runs on by this much, timers included. */
    private static void later(int ms) {
        // Moves only the looper clock, without waiting for worker threads, so that timers such as
        // the digit-entry delay fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** OK on the full-screen picture: the first press shows the banner, the next one the menu. */
    private static void menu(LiveActivity a) {
        // Presses at most twice and stops once menu_layout is visible, so a menu already open is
        // not pressed again.
        for (int i = 0; i < 2 && a.findViewById(R.id.menu_layout).getVisibility() != View.VISIBLE; i++)
            key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_layout).getVisibility());
    }

    private static ListView list(LiveActivity a, int id) {
        return a.findViewById(id);
    }

    private static List<String> channels(LiveActivity a) {
        LiveAdapter ad = (LiveAdapter) list(a, R.id.channels).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) names.add(ad.getChannel(i).getName());
        return names;
    }

    private static List<String> categories(LiveActivity a) {
        CategoryAdapter ad = (CategoryAdapter) list(a, R.id.packages).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) names.add(ad.getCategory(i).getName());
        return names;
    }

    private static int state(LiveActivity a) {
        Player p = ((PlayerView) a.findViewById(R.id.video_view)).getPlayer();
        return p == null ? -1 : p.getPlaybackState();
    }

    private static void key(LiveActivity a, int code) {
        // A down and an up event, as a remote press sends; idling afterwards runs what the key
        // posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(LiveActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(LiveActivity a, int listId, int position) {
        ListView lv = list(a, listId);
        // The listener is called directly with a null view, so the screen's handler works from the
        // position alone.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the list dialog that is showing (Duzen's menus). */
    private static void choose(String item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Entries are matched by their full text, symbols included, and the assertion message
        // shows the whole list when one is missing.
        List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
        assertTrue(items + " has " + item, items.contains(item));
        shadowOf(d).clickOnItem(items.indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the password dialog that is showing and presses its button. */
    private static void password(int button, String... values) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Values fill the fields in order: one value is an entered password, two are a new
        // password and its confirmation.
        int[] fields = {R.id.password, R.id.confirm_password};
        for (int i = 0; i < values.length; i++) ((EditText) d.findViewById(fields[i])).setText(values[i]);
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nowOnStub(String streamId) throws Exception {
        JsonObject epg = panel("get_short_epg&stream_id=" + streamId, new TypeToken<JsonObject>() { });
        // The first listing is taken as the current programme; its title is base64 and is decoded
        // as UTF-8 to compare with the screen.
        String title = epg.getAsJsonArray("epg_listings").get(0).getAsJsonObject().get("title").getAsString();
        return new String(Base64.decode(title, Base64.DEFAULT), "UTF-8");
    }

    @Test
    public void liveTvPlaysTheChosenChannelWithItsBannerAndEpgLine() throws Exception {
        // Taken before the screen opens, so the later assertion proves that opening asked for
        // channel 1.
        int first = count(STREAM + "1.ts");
        LiveActivity a = open();
        // Favourites comes first and All second, ahead of the panel's own categories; Recently
        // Watched is not listed on this first opening.
        assertEquals(Arrays.asList("Favourites", "All", "News", "Sports"), categories(a));
        assertEquals(Arrays.asList("Demo News", "Demo World", "Demo Sport"), channels(a));
        assertTrue(count(STREAM + "1.ts") > first);
        assertTrue(waitFor(() -> state(a) == Player.STATE_READY || state(a) == Player.STATE_ENDED, 30000));
        // The number is padded to three digits, channel 1 as 001, then a bar and the name.
        assertEquals("001 |  Demo News", ((TextView) a.findViewById(R.id.channel_name)).getText().toString());
        TextView epg = a.findViewById(R.id.epg_title);
        String now = nowOnStub("1");
        // The EPG line starts with the decoded current title and a tab; what follows the tab is
        // not checked.
        assertTrue(waitFor(() -> epg.getText().toString().startsWith(now + "\t"), 30000));

        menu(a);
        // Position 2 in All is Demo Sport, stream 3; choosing it must also close the menu.
        assertTrue(plays("3", () -> list(a, R.id.channels).performItemClick(null, 2, 0)));
        assertEquals("003 |  Demo Sport", ((TextView) a.findViewById(R.id.channel_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.menu_layout).getVisibility());
    }

    @Test
    public void radioPlaysTheRadioChannelsWithItsVisualiser() {
        // The visualiser draws every frame; frames then come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        int first = count(STREAM + "5.ts");
        LiveActivity a = start(R.id.lil_radio);
        // Radio starts on stream 5 without any key press.
        assertTrue(waitFor(() -> count(STREAM + "5.ts") > first, 30000));
        // Radio lists only Favourites and its own category, with no All entry.
        assertEquals(Arrays.asList("Favourites", "Radio"), categories(a));
        assertEquals(Arrays.asList("Demo Radio One", "Demo Radio Jazz"), channels(a));
        FrameLayout host = a.findViewById(R.id.player_view);
        // The visualiser is found by its tag inside player_view once it has been added.
        assertTrue(waitFor(() -> host.findViewWithTag("mh_eko") != null, 30000));
    }

    @Test
    public void upDownAndNumbersZapAndTheRightKeyReturnsToThePreviousChannel() {
        LiveActivity a = open();
        // Up moves to the next channel, 1 to 2, and down moves back to 1.
        assertTrue(plays("2", () -> key(a, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(plays("1", () -> key(a, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue("down from the first wraps to the last", plays("3", () -> key(a, KeyEvent.KEYCODE_DPAD_DOWN)));

        // A single digit plays that channel after the entry delay; waitFor advances the looper, so
        // the delay's timer fires while plays waits.
        assertTrue(plays("2", () -> key(a, KeyEvent.KEYCODE_2)));
        int streams = count(STREAM);
        // A lone 0 names no channel: after 6 seconds of looper time no stream was asked for and
        // the number box search_key has gone.
        key(a, KeyEvent.KEYCODE_0);
        later(6000);
        assertEquals("there is no channel 0", streams, count(STREAM));
        assertEquals(View.GONE, a.findViewById(R.id.search_key).getVisibility());

        // Right returns to the channel before the last switch, from 2 back to 3.
        assertTrue("previous channel", plays("3", () -> key(a, KeyEvent.KEYCODE_DPAD_RIGHT)));

        // Digits 0 and then 1, 500 ms apart, build 01; the box still shows 2.5 seconds after the
        // second digit.
        key(a, KeyEvent.KEYCODE_0);
        later(500);
        key(a, KeyEvent.KEYCODE_1);
        later(2500);
        assertEquals("a second digit restarts the wait", View.VISIBLE, a.findViewById(R.id.search_key).getVisibility());
        // Once the entry delay has run out, 01 plays as channel 1.
        assertTrue("01", plays("1", () -> later(2000)));
    }

    @Test
    public void searchFindsAChannelByName() {
        LiveActivity a = open();
        menu(a);
        click(a, R.id.search_icon);
        SearchView search = a.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Passing false filters without submitting; "sport" finding Demo Sport shows the match
        // ignores case.
        search.setQuery("sport", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Demo Sport"), channels(a));
        // Position 0 is the filtered list's only row, stream 3, and choosing it closes the search.
        assertTrue(plays("3", () -> list(a, R.id.channels).performItemClick(null, 0, 0)));
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void aFavouriteAddedShowsInTheFavouritesListAndIsRemovedAgain() {
        LiveActivity a = open();
        menu(a);
        // Row 1 in All is Demo World.
        longPress(a, R.id.channels, 1);
        choose("☆ Add to favourites");
        // favorite_list switches the channel list to the favourites.
        click(a, R.id.favorite_list);
        assertEquals(Collections.singletonList("Demo World"), channels(a));

        // In the favourites view row 0 is Demo World, so removing it leaves the list empty.
        longPress(a, R.id.channels, 0);
        choose("★ Remove from favourites");
        click(a, R.id.favorite_list);
        assertEquals(Collections.emptyList(), channels(a));
    }

    @Test
    public void lockedChannelAndCategoryAskForThePasswordAndRefuseAWrongOne() {
        LiveActivity a = open();
        click(a, R.id.tv_lock_icon);
        // A confirmation that differs is refused with a toast; a matching pair is stored as the
        // user_password setting.
        password(R.id.save_password, "1234", "1243");
        assertEquals(a.getString(R.string.pass_must_be_same), ShadowToast.getTextOfLatestToast());
        password(R.id.save_password, "1234", "1234");
        assertEquals("1234", Prefs.getString("user_password"));

        click(a, R.id.tv_lock_icon);
        // With locking on, zapping up to channel 2 needs no password, while down to channel 1 asks
        // for one.
        assertTrue(plays("2", () -> key(a, KeyEvent.KEYCODE_DPAD_UP)));
        int streams = count(STREAM);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        password(R.id.enter_password, "9999");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        // Two more seconds pass with no new stream request, so a wrong password plays nothing.
        later(2000);
        assertEquals(streams, count(STREAM));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // The right password in the dialog now showing plays channel 1.
        assertTrue(plays("1", () -> password(R.id.enter_password, "1234")));

        menu(a);
        // Row 3 of the category list is Sports, after Favourites, All and News.
        longPress(a, R.id.packages, 3);
        choose("🔒 Category lock");
        // yes_button confirms the lock in the dialog that follows the menu choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        list(a, R.id.packages).performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        password(R.id.enter_password, "0000");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        // After a wrong password the channel list stays on All.
        assertEquals(Arrays.asList("Demo News", "Demo World", "Demo Sport"), channels(a));
        list(a, R.id.packages).performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        password(R.id.enter_password, "1234");
        // The right password opens Sports with its one channel.
        assertEquals(Collections.singletonList("Demo Sport"), channels(a));
    }

    @Test
    public void theGuideKeyListsTheStubsProgrammes() throws Exception {
        LiveActivity a = open();
        String now = nowOnStub("1");
        TextView epg = a.findViewById(R.id.epg_title);
        assertTrue(waitFor(() -> epg.getText().toString().startsWith(now), 30000));
        // The guide key asks for get_simple_data_table for the playing channel; counting first
        // shows the request is a new one.
        String table = "/player_api.php?username=demo&password=demo&action=get_simple_data_table&stream_id=1";
        int asked = count(table);
        key(a, KeyEvent.KEYCODE_GUIDE);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The guide dialog fills after the response arrives, so its text is searched until the
        // current title shows.
        assertTrue(waitFor(() -> text(guide.getWindow().getDecorView()).contains(now), 30000));
        assertTrue(count(table) > asked);
    }

    /**
     * Collects text depth first; a ListView's rows are built from its adapter with getView, so
     * rows that are not child views yet are included.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                b.append(text(lv.getAdapter().getView(i, null, lv)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void editMenusHideAChannelAndMoveACategoryAndBothPersist() {
        LiveActivity a = open();
        menu(a);
        longPress(a, R.id.channels, 1);
        choose("✕ Delete channel");
        // Deleting row 1 hides Demo World.
        assertEquals(Arrays.asList("Demo News", "Demo Sport"), channels(a));

        longPress(a, R.id.packages, 3);
        choose("↕ Move up / down");
        // In move mode up shifts Sports above News, and OK ends the move.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("Favourites", "All", "Sports", "News"), categories(a));
        a.finish();

        LiveActivity again = open();
        // The reopened screen keeps both edits and now lists Recently Watched after Favourites,
        // since a channel has been played.
        assertEquals(Arrays.asList("Favourites", "Recently Watched", "All", "Sports", "News"), categories(again));
        assertEquals(Arrays.asList("Demo News", "Demo Sport"), channels(again));
    }

    @Test
    public void reopeningRestoresTheLastChannel() {
        LiveActivity a = open();
        assertTrue(plays("2", () -> key(a, KeyEvent.KEYCODE_DPAD_UP)));
        // Back finishes the screen.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());

        int first = count(STREAM + "1.ts");
        assertTrue(plays("2", () -> open()));
        // The channel 1 count is unchanged, so reopening went straight to channel 2 without
        // playing channel 1 first.
        assertEquals(first, count(STREAM + "1.ts"));
    }

    @Test
    public void comingBackPlaysAgainAndClosingStopsTheClock() {
        // Threads alive before opening form the baseline, so only threads the screen started are
        // checked at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LiveActivity a = open();
        live.pause().stop();
        // Stopping leaves the player idle (state 1).
        assertEquals(Player.STATE_IDLE, state(a));
        assertTrue(plays("1", () -> live.restart().resume()));
        live.pause().stop().destroy();
        // threadsEnd waits up to five seconds for the threads whose classes are nested in
        // LiveActivity to end.
        assertTrue(TestSupport.threadsEnd(LiveActivity.class, before));
    }

    @Test
    public void theRedKeyOpensTheTrackDialogForThePlayingChannel() {
        LiveActivity a = open();
        assertTrue(waitFor(() -> state(a) == Player.STATE_READY || state(a) == Player.STATE_ENDED, 30000));
        // PROG_RED is the remote's red key; the dialog is checked only for the audio track label.
        key(a, KeyEvent.KEYCODE_PROG_RED);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(text(d.getWindow().getDecorView()).contains(a.getString(R.string.track_audio)));
    }
}
