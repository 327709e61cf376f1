/*
 * Runs the app end to end under Robolectric as a command-line program: main runs the nested JUnit
 * class Run, prints failure traces and exits with 0 or 1. Run signs in through SplashScreen with
 * TestSupport against the stub, builds MainActivity from the intent the splash started, then walks
 * live TV, a series and its episodes, movies, series, settings and the exit dialog. Robolectric
 * only records the activities a click starts, so each screen is built from that recorded intent,
 * given time to load, and drawn to a PNG under target/.
 */
package com.britetro.mydreamtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetro.mydreamtv.activities.MainActivity;
import com.britetro.mydreamtv.activities.SplashScreen;
import com.moonstar.player.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.IptvStub;

/**
 * The start command (README): runs the app under Robolectric against the stub from stubs/, from
 * SplashScreen as the launcher starts it, signs in as demo/demo and writes a PNG of each screen it
 * reaches to target/.
 * <pre>mvn -B -o -q test-compile exec:java -Dexec.mainClass=com.britetro.mydreamtv.Start -Dexec.classpathScope=test</pre>
 */
public final class Start {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android framework jars itself instead of using
        // preinstrumented ones; it is set before the runner below starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // The exit status is 0 only when no test failed, so a shell or build can tell whether the
        // walk passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers give a 960 by 540 dp landscape screen at mdpi, where one dp is one pixel, so
     * each PNG is 960 by 540 pixels; native graphics mode makes draw paint real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            // Starting the stub also sets the back end base property to it, so the app's own back
            // end calls reach it as well.
            IptvStub stub = TestSupport.stub();
            System.out.println("IPTV panel and back end (stub): " + stub.base());
            SplashScreen splash = TestSupport.launch().get();
            shot(splash, "start-1-signin.png");
            TestSupport.submit(splash, stub.base(), TestSupport.USER, TestSupport.PASS);
            // SplashScreen finishes itself once sign-in succeeds; the 30 second limit allows for
            // the round trips to the stub.
            if (!TestSupport.waitFor(splash::isFinishing, 30000)) throw new AssertionError("sign-in did not finish");
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("signed in as " + TestSupport.USER + ", started " + next.getComponent().getShortClassName());
            // setup runs create, start, post-create, resume and makes the window visible, so views
            // are laid out before the picture.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            MainActivity home = main.get();
            settle(300);
            shot(home, "start-2-home.png");

            // watch a channel, then an episode, so the home rows fill
            main.pause().stop();
            // Live TV counts as ready once the stub has received a /live/ stream request, that is,
            // a channel has started.
            visit(home, R.id.lil_live, "start-3-live.png", () -> stub.requests().toString().contains("/live/"));
            // Position 1 of the latest-series row is clicked; the details screen counts as ready
            // once it has asked for get_series_info.
            Activity details = visit(home, home.findViewById(R.id.rv_latest_series), 1, "start-4-series-details.png",
                    () -> stub.requests().toString().contains("get_series_info"));
            // The details activity is paused and stopped but not destroyed, so its views still
            // take clicks.
            details.findViewById(R.id.md_episodes_btn).performClick();
            settle(200);
            // find looks through every window, not only the details activity's own view tree.
            ListView episodes = (ListView) find(R.id.episodes_list);
            // The opened episode's intent is only printed; no player activity is built from it.
            episodes.performItemClick(episodes.getChildAt(0), 0, 0);
            settle(200);
            System.out.println("episode opened: " + shadowOf(details).getNextStartedActivity());
            // Home goes through restart, start and resume again so its lifecycle callbacks run
            // before the next picture.
            main.restart().start().resume();
            settle(300);
            shot(home, "start-5-home-watched.png");
            ((ScrollView) home.findViewById(R.id.mh_kaydir)).fullScroll(View.FOCUS_DOWN);
            settle(300);
            shot(home, "start-6-home-watched-below.png");

            main.pause().stop();
            // the radio screen's visualiser redraws on every frame, which Robolectric's looper never gets past
            home.findViewById(R.id.lil_radio).performClick();
            settle(100);
            System.out.println("radio item opens " + shadowOf(home).getNextStartedActivity());
            // A ready check of () -> false makes open wait its full five seconds before settling.
            visit(home, R.id.lil_movies, "start-7-movies.png", () -> false);
            visit(home, R.id.lil_series, "start-8-series.png", () -> false);
            visit(home, R.id.lil_settings, "start-9-settings.png", () -> false);
            main.restart().start().resume();
            // Back on home shows the exit dialog; its picture is taken from the dialog's own decor
            // view, which is not part of the activity window.
            home.onBackPressed();
            settle(200);
            Dialog exit = ShadowDialog.getLatestDialog();
            shot(exit.getWindow().getDecorView(), "start-10-exit.png");
            exit.findViewById(R.id.yes_button).performClick();
            System.out.println("exit answered yes, home finishing: " + home.isFinishing());
        }

        /** Clicks a home view, opens the activity it starts, waits and takes its picture. */
        private static Activity visit(MainActivity home, int id, String png, BooleanSupplier ready) throws Exception {
            home.findViewById(id).performClick();
            return open(home, png, ready);
        }

        private static Activity visit(MainActivity home, RecyclerView row, int position, String png, BooleanSupplier ready) throws Exception {
            // The row must already have laid out a holder for this position, or the lookup gives
            // null.
            row.findViewHolderForAdapterPosition(position).itemView.performClick();
            return open(home, png, ready);
        }

        private static Activity open(MainActivity home, String png, BooleanSupplier ready) throws Exception {
            settle(200);
            // Takes the intent the click started from Robolectric's record of started activities.
            Intent intent = shadowOf(home).getNextStartedActivity();
            // The class named in the intent is loaded by name, so one helper opens whatever screen
            // a click chose.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            // The result is ignored: a screen that never becomes ready is still photographed once
            // the wait runs out.
            TestSupport.waitFor(ready, 5000);
            settle(500);
            shot(c.get(), png);
            // Pausing and stopping without destroying clears the foreground for the next screen
            // while the caller can still use the returned activity.
            c.pause().stop();
            return c.get();
        }

        /** Runs the main looper for ms of its clock (an endless animation never lets idle() return). */
        private static void settle(long ms) {
            // A condition that never holds keeps waitFor stepping until ms of wall time pass,
            // moving the looper clock 20 ms per step with at least a 5 ms sleep, so settle(200)
            // gives at most about 40 steps, about 800 ms of looper time.
            TestSupport.waitFor(() -> false, ms);
        }

        private static View find(int id) {
            List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
            // Walking from the last window back finds the most recently added one first, such as a
            // dialog over the activity.
            for (int i = views.size() - 1; i >= 0; i--) {
                View v = views.get(i).findViewById(id);
                if (v != null) return v;
            }
            return null;
        }

        private static void shot(Activity a, String name) throws Exception {
            shot(a.getWindow().getDecorView().getRootView(), name);
        }

        private static void shot(View root, String name) throws Exception {
            // The bitmap takes the view's laid-out size, so the view must have been measured and
            // laid out before the picture.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", name);
            try (OutputStream os = new FileOutputStream(out)) {
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screen: " + out.getPath());
        }
    }
}
