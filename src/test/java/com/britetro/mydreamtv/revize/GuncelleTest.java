/*
 * Exercises the update flow against a local stub server. setUp serves a copied archive as the new
 * version, writes a catalogue copy without messages, points Adres.TABAN_AYARI at the stub and
 * saves the old value for tearDown, gives the installed package the BIZIM signer and allows
 * install requests and overlays. Tests drive Guncelle.kontrol, the background path, and
 * Guncelle.elle, the manual dialog path. They read outcomes from dialogs, toasts, installer
 * sessions, files in the cache "guncelleme" folder and the stub's request log. Signer and package
 * of each downloaded file come from archive info registered per path with imzali, and katalogDegis
 * edits the catalogue between checks.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;


import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import stubs.IptvStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Updates against the stub's /api/v1/surum and /apk/. Robolectric can't verify an APK's signer
 * (its parser refuses a v1-only signed archive, and the installed app has no certificate), so the
 * tests tell the shadow package manager which signer the downloaded file and the app carry.
 */
@RunWith(RobolectricTestRunner.class)
public class GuncelleTest {
    /**
     * The signer shared by the installed app and every archive meant to pass; any other value,
     * such as the one-byte {9} signature, counts as a foreign signer.
     */
    private static final Signature BIZIM = new Signature(new byte[]{1, 2, 3, 4});

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IptvStub stub;
    /**
     * Holds the base address property as found, so tearDown can hand it back.
     */
    private String taban;
    private Path katalog;
    private Path apk;
    private Application app;
    private ShadowPackageManager pm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Path dir = tmp.getRoot().toPath();
        // The release path and file name match the "/apk/…-1.1.apk" request the tests expect from
        // the stub.
        apk = dir.resolve("release/moonstar-1.1.apk");
        Files.createDirectories(apk.getParent());
        // Any stable bytes will do as the payload: the signer is supplied through the shadow, and
        // the bytes are only compared with the downloaded copy.
        Files.copy(Paths.get("target/resources.ap_"), apk);
        katalog = dir.resolve("catalogue.json");
        // No server messages here: Mesajlar's dialog would come over the update dialogs.
        JsonObject k = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Removes the "messages" entry in the copy only, leaving the shared catalogue untouched.
        k.remove("messages");
        Files.write(katalog, new GsonBuilder().setPrettyPrinting().create().toJson(k).getBytes(StandardCharsets.UTF_8));
        taban = System.getProperty(Adres.TABAN_AYARI);
        // The stub is started with port 0, and the port it actually listens on is read back with
        // stub.port() for the base address.
        stub = IptvStub.start(0, katalog);
        System.setProperty(Adres.TABAN_AYARI, "http://127.0.0.1:" + stub.port());
        YeniSurec.guncelle();
        pm = shadowOf(app.getPackageManager());
        // Sets the signer the update code sees for the installed app itself.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{BIZIM};
        // Grants install requests and overlay drawing for this run.
        pm.setCanRequestPackageInstalls(true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        stub.stop();
        YeniSurec.taban(taban);
    }

    /**
     * Downloads land in the "guncelleme" folder of the cache dir; tests pass the same names as the
     * code under test: "indiriliyor.part" during a download and the APK name once done.
     */
    private File indirilen(String ad) {
        return new File(new File(app.getCacheDir(), "guncelleme"), ad);
    }

    /**
     * Makes the shadow package manager report the given package and signer for that file's path,
     * since it can't read them from the archive.
     */
    private void imzali(String ad, String paket, Signature imza) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = paket;
        pi.signatures = new Signature[]{imza};
        pm.setPackageArchiveInfo(indirilen(ad).getPath(), pi);
    }

    private ShadowPackageInstaller kurucu() {
        return shadowOf(app.getPackageManager().getPackageInstaller());
    }

    private List<PackageInstaller.SessionInfo> oturumlar() {
        return app.getPackageManager().getPackageInstaller().getAllSessions();
    }

    /**
     * Matches the exact path and query, not a prefix.
     */
    private boolean istendi(String yol) {
        return stub.requests().contains(yol);
    }

    /** Job 13: a resume downloads the newer version in the background; the next resume installs it. */
    @Test
    public void kontrol_downloadsInBackground_thenInstallsOnNextResume() throws Exception {
        // For the background download the archive info is registered under the part file's name.
        imzali("indiriliyor.part", app.getPackageName(), BIZIM);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();

        Guncelle.kontrol(a);
        // Polls up to 10 s until hazirDosya reports a finished file.
        YeniSurec.bekle(() -> Guncelle.hazirDosya(app) != null, 10000);
        assertTrue(istendi("/api/v1/surum?paket=com.moonstar.player"));
        assertTrue(istendi("/apk/moonstar-1.1.apk"));
        assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(Guncelle.hazirDosya(app).toPath()));

        // The second call plays the next resume: it opens exactly one installer session instead of
        // downloading again.
        Guncelle.kontrol(a);
        List<PackageInstaller.SessionInfo> oturumlar = oturumlar();
        assertEquals(1, oturumlar.size());
        // Marking the session successful makes the shadow installer send its result, which starts
        // KurulumEtkinlik.
        kurucu().setSessionSucceeds(oturumlar.get(0).getSessionId());
        Intent sonuc = shadowOf(app).getNextStartedActivity();
        assertEquals(KurulumEtkinlik.class.getName(), sonuc.getComponent().getClassName());
    }

    /** Job 12 menu / the version rule: newer shows the dialog, same or unknown package does not. */
    @Test
    public void elle_reportsTheStubVersion_onlyWhenNewer() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Guncelle.elle(a);
        YeniSurec.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
        // The negative button dismisses the dialog; idling the main looper lets that run before
        // the next check.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // With versionCode 1 the catalogue no longer offers a newer version, so a toast with the
        // installed version is expected instead of a dialog.
        katalogDegis("\"versionCode\": 2", "\"versionCode\": 1");
        Guncelle.elle(a);
        YeniSurec.bekle(() -> ShadowToast.getTextOfLatestToast().startsWith("App is up to date"), 10000);
        assertEquals("App is up to date (version 1.0).", ShadowToast.getTextOfLatestToast());

        // Under another package name the manual check ends with the "Could not reach" toast, and
        // at no point in this test was the APK requested.
        katalogDegis("\"paket\": \"com.moonstar.player\"", "\"paket\": \"other.app\"");
        Guncelle.elle(a);
        YeniSurec.bekle(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not reach"), 10000);
        assertFalse(istendi("/apk/moonstar-1.1.apk"));
    }

    /** The checks between download and install: SHA-256, package name and signer. */
    @Test
    public void indir_refusesAFileWhoseShaPackageOrSignerDiffers() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String ad = "moonstar-1.1.apk";

        imzali(ad, app.getPackageName(), BIZIM);
        // The served file gains a byte after the dialog appears and before the download, so its
        // SHA-256 no longer matches.
        guncelleyeBas(a, () -> Files.write(apk, new byte[]{0}, StandardOpenOption.APPEND));
        assertEquals("Update download failed. Try again.", ShadowToast.getTextOfLatestToast());

        imzali(ad, "other.app", BIZIM);
        guncelleyeBas(a, null);
        assertEquals("Update download failed. Try again.", ShadowToast.getTextOfLatestToast());

        imzali(ad, app.getPackageName(), new Signature(new byte[]{9}));
        guncelleyeBas(a, null);
        assertEquals("Update download failed. Try again.", ShadowToast.getTextOfLatestToast());
        // After the three refusals no installer session exists and the refused file has been
        // removed.
        assertTrue(oturumlar().isEmpty());
        assertFalse(indirilen(ad).exists());

        imzali(ad, app.getPackageName(), BIZIM);
        guncelleyeBas(a, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Installing update. "));
        assertEquals(1, oturumlar().size());
    }

    /** Update pressed while the background download runs: it waits for that one, leaving its file be. */
    @Test
    public void indir_waitsForTheBackgroundDownload() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        imzali("moonstar-1.1.apk", app.getPackageName(), BIZIM);
        // A one-byte part file stands in for a background download already under way.
        File part = indirilen("indiriliyor.part");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[]{1});
        // A one-element array lets the helper thread report its result to the test.
        boolean[] kaldi = new boolean[1];
        guncelleyeBas(a, () -> {
            // With the flag set, an update press must wait; the thread clears it after 1.5 s,
            // first recording whether the part file still exists and the APK is still unrequested.
            YeniSurec.yaz(Guncelle.class, "arkaIndiriliyor", true);
            new Thread(() -> {
                try {
                    Thread.sleep(1500);
                    kaldi[0] = part.exists() && !istendi("/apk/moonstar-1.1.apk");
                    YeniSurec.yaz(Guncelle.class, "arkaIndiriliyor", false);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
        });
        // guncelleyeBas returns only once an outcome toast appears, which comes after the flag is
        // cleared, so the thread has written its result by now.
        assertTrue(kaldi[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Installing update. "));
    }

    /** The installer's answers as KurulumEtkinlik gets them, and the APK provider's authority. */
    @Test
    public void kurulumEtkinlik_handlesEachInstallerStatus() throws Exception {
        // A pending user action must start the intent passed in EXTRA_INTENT and show a toast
        // asking to press Install.
        Intent onay = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Robolectric.buildActivity(KurulumEtkinlik.class, new Intent(app, KurulumEtkinlik.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, onay)).create();
        assertEquals(onay.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Press \"Install\". "));

        File dosya = indirilen("moonstar-1.1.apk");
        dosya.getParentFile().mkdirs();
        // Writes three bytes, so the size the provider reports can be checked as 3.
        Files.write(dosya.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(KurulumEtkinlik.class, new Intent(app, KurulumEtkinlik.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict")).create();
        // On a conflict the file is handed to the system viewer through the app's own content
        // provider.
        Intent sistem = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sistem.getAction());
        assertEquals(Uri.parse("content://com.moonstar.player.guncelleme/moonstar-1.1.apk"), sistem.getData());
        try (Cursor c = app.getContentResolver().query(sistem.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        // An aborted install only shows the status code in a toast and starts nothing.
        Robolectric.buildActivity(KurulumEtkinlik.class, new Intent(app, KurulumEtkinlik.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED)).create();
        assertEquals("Install failed: " + PackageInstaller.STATUS_FAILURE_ABORTED, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * A step run between the dialog appearing and the positive click; it may throw.
     */
    private interface Adim {
        void yap() throws Exception;
    }

    /** Manual check, "Update now", and wait for the download's outcome. */
    private void guncelleyeBas(Activity a, Adim arada) throws Exception {
        // Clears earlier dialogs and toasts so the waits below can't pick up a previous run's.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        Guncelle.elle(a);
        YeniSurec.bekle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        if (arada != null) arada.yap();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 10 s for a toast other than the "Checking…" one, which is the outcome.
        YeniSurec.bekle(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && !t.startsWith("Checking");
        }, 10000);
    }

    /**
     * Asserts the old text is present so a replacement that finds nothing fails at once; the file
     * is rewritten in place, and the tests expect the stub's next answer to reflect it.
     */
    private void katalogDegis(String eski, String yeni) throws Exception {
        String s = new String(Files.readAllBytes(katalog), StandardCharsets.UTF_8);
        assertTrue(s.contains(eski));
        Files.write(katalog, s.replace(eski, yeni).getBytes(StandardCharsets.UTF_8));
    }
}
