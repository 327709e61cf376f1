/*
 * Drives SettingsActivity under Robolectric against a local IptvStub and checks the message dialog
 * it shows. Three cases are covered: reading a message with its button, closing it with Back, and
 * leaving it open on a screen that is then destroyed. setUp starts the stub on a free port, points
 * Adres.TABAN_AYARI at it and resets Mesajlar's statics, and tearDown undoes both. sonrakiYoklama
 * moves the main looper clock forward a minute, waits for a further mesajlar request, and then
 * waits for Mesajlar.yokluyor to go false.
 */
package com.britetro.mydreamtv.revize;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import com.britetro.mydreamtv.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.IptvStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MesajlarTest {
    private IptvStub stub;
    private String taban;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept so tearDown can restore it; YeniSurec.taban clears the property when this was null.
        taban = System.getProperty(Adres.TABAN_AYARI);
        // Port 0 lets the stub choose a free port; the catalogue path is relative to the working
        // directory.
        stub = IptvStub.start(0, Paths.get("stubs/catalogue.json"));
        System.setProperty(Adres.TABAN_AYARI, "http://127.0.0.1:" + stub.port());
        // Resets Mesajlar's statics and calls Mesajlar.kur only when its stored application is not
        // this test's one, since Robolectric keeps statics across tests.
        YeniSurec.mesajlar(app);
    }

    @After
    public void tearDown() {
        stub.stop();
        YeniSurec.taban(taban);
    }

    /**
     * Matches the recorded path plus query exactly, so a request that carried a query string is
     * not counted under its bare path.
     */
    private int istek(String yol) {
        int n = 0;
        for (String r : stub.requests()) if (r.equals(yol)) n++;
        return n;
    }

    /** Job 14: the screen in front polls, shows the stub's message, and the button reports it read. */
    @Test
    public void messageIsShownAndReportedRead_thenExitIsReported() throws Exception {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        YeniSurec.bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        View kok = d.getWindow().getDecorView();
        assertTrue(metinler(kok).contains("Hoş geldiniz / Welcome"));
        // The stub keeps raw form bodies, so the MAC's colons show up URL-encoded as %3A; index 0
        // is the first poll.
        assertTrue(stub.bodies("/api/v1/mesajlar").get(0).contains("mac=" + Kimlik.mac(app).replace(":", "%3A")));

        dugme(kok).performClick();
        YeniSurec.bekle(() -> istek("/api/v1/mesaj-okundu") == 1, 10000);
        // Requires id to be the last form field and to equal exactly 1.
        assertTrue(stub.bodies("/api/v1/mesaj-okundu").get(0).endsWith("&id=1"));
        assertFalse(d.isShowing());

        sonrakiYoklama();
        // No new dialog was created, so the message reported read did not come back.
        assertTrue(ShadowDialog.getLatestDialog() == d);

        // The screen is paused and stopped but not destroyed; exactly one cikis request is
        // awaited.
        c.pause().stop();
        YeniSurec.bekle(() -> istek("/api/v1/cikis") == 1, 10000);
    }

    /** Closing a message with Back does not report it read, so the next poll brings it again. */
    @Test
    public void messageClosedWithBack_isNotReportedAndComesBack() throws Exception {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        YeniSurec.bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        // cancel closes the dialog as Back does, without the button's click.
        d.cancel();
        sonrakiYoklama();
        assertEquals(0, istek("/api/v1/mesaj-okundu"));
        assertTrue(ShadowDialog.getLatestDialog() != d);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A message left open by a screen that is then destroyed is shown again on the next screen. */
    @Test
    public void messageOfADestroyedScreen_comesBackOnTheNext() throws Exception {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        YeniSurec.bekle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        // Destroyed while its dialog is still open; the next screen is set up before the poll
        // runs.
        c.pause().stop().destroy();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        sonrakiYoklama();
        assertTrue(ShadowDialog.getLatestDialog() != d);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void sonrakiYoklama() throws Exception {
        int once = istek("/api/v1/mesajlar");
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        YeniSurec.bekle(() -> istek("/api/v1/mesajlar") > once, 15000);
        // The supplier cannot throw checked exceptions, so a reflection failure is rethrown as
        // AssertionError.
        YeniSurec.bekle(() -> {
            try {
                return !(Boolean) YeniSurec.oku(Mesajlar.class, "yokluyor");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        // Runs whatever the finished poll posted to the main thread before the caller inspects
        // dialogs.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Walks the tree depth-first; a Button's label is included because Button extends TextView.
     */
    private static List<String> metinler(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(metinler(((ViewGroup) v).getChildAt(i)));
        }
        return l;
    }

    /**
     * Returns the first Button in depth-first order, or null when there is none.
     */
    private static Button dugme(View v) {
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = dugme(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
