package com.britetro.mydreamtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.britetro.mydreamtv.activities.MainActivity;
import com.britetro.mydreamtv.activities.SplashScreen;
import com.britetro.mydreamtv.revize.Adres;
import com.britetro.mydreamtv.revize.Guncelle;
import com.moonstar.player.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.IptvStub;

/**
 * For tests that need the stub and a signed-in app: the stub from stubs/ on 127.0.0.1 (panel and
 * back end), and the sign-in through SplashScreen as a user does it, which fills the session
 * values (domain, username, password, exp_date, message, mac_address...) and the database.
 */
public final class TestSupport {
    public static final String USER = "demo";
    public static final String PASS = "demo";

    private static IptvStub stub;

    private TestSupport() {
    }

    /** The stub, started once; the back end base (Adres) points at it too. */
    public static synchronized IptvStub stub() {
        if (stub == null) {
            try {
                stub = IptvStub.start(0, Paths.get("stubs/catalogue.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(Adres.TABAN_AYARI, stub.base());
        return stub;
    }

    /** Starts SplashScreen from the launcher intent, as a tap on the app icon does. */
    public static ActivityController<SplashScreen> launch() {
        stub();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class, intent).setup();
        idle();
        return c;
    }

    /** Types into the sign-in form and presses activate_btn. */
    public static void submit(SplashScreen splash, String domain, String user, String pass) {
        ((EditText) splash.findViewById(R.id.domain_editText)).setText(domain);
        ((EditText) splash.findViewById(R.id.username_editText)).setText(user);
        ((EditText) splash.findViewById(R.id.password_editText)).setText(pass);
        activateButton(splash).performClick();
    }

    /** activate_btn; Guncelle.dugmeEkle moves it into a row that takes over its id. */
    public static View activateButton(SplashScreen splash) {
        View b = splash.getWindow().getDecorView().findViewWithTag(Guncelle.YENILE_ETIKET);
        return b != null ? b : splash.findViewById(R.id.activate_btn);
    }

    /** Signs in to the stub as demo/demo and returns the intent SplashScreen started. */
    public static Intent signIn() {
        SplashScreen splash = launch().get();
        submit(splash, stub().base(), USER, PASS);
        if (!waitFor(splash::isFinishing, 30000)) {
            throw new AssertionError("sign-in did not finish: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("sign-in did not open MainActivity: " + next);
        }
        return next;
    }

    /** Signs in and opens the home screen from the intent SplashScreen started. */
    public static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        idle();
        return c;
    }

    /** Runs the main looper (and lets worker threads run) until done holds or ms pass. */
    public static boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Whether the threads that the screen's class started since before end within five seconds. */
    public static boolean threadsEnd(Class<?> screen, Set<Thread> before) {
        return waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
                && t.getClass().getName().startsWith(screen.getName() + "$")), 5000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
