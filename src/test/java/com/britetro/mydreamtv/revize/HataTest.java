package com.britetro.mydreamtv.revize;

import android.app.Application;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.IptvStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The crash handler chains to the one it found, which on a device always exists; the JVM has
 * none (Hata would then end the test run), so each test installs Hata over a recording handler,
 * as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class HataTest {
    private final List<Throwable> zincir = new ArrayList<>();
    private Thread.UncaughtExceptionHandler onceki;
    private IptvStub stub;
    private String taban;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        taban = System.getProperty(Adres.TABAN_AYARI);
        stub = IptvStub.start(0, Paths.get("stubs/catalogue.json"));
        System.setProperty(Adres.TABAN_AYARI, "http://127.0.0.1:" + stub.port());
        onceki = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> zincir.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(onceki);
        stub.stop();
        YeniSurec.taban(taban);
    }

    private void hataKur() throws Exception {
        YeniSurec.yaz(Hata.class, "kuruldu", false);
        Hata.kur(app);
    }

    private static void coker(String mesaj) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(mesaj);
        }, "coken");
        t.start();
        t.join(10000);
    }

    private String gonderilenIz(int i) throws Exception {
        String govde = stub.bodies("/api/v1/hata").get(i);
        return URLDecoder.decode(govde.substring(govde.indexOf("&iz=") + 4), "UTF-8");
    }

    /** Job 15: an uncaught error is written, reaches the stub's hata path, and the crash goes on. */
    @Test
    public void uncaughtError_isWrittenAndSent() throws Exception {
        hataKur();
        coker("boom-1");
        assertEquals(1, zincir.size());
        String iz = gonderilenIz(0);
        assertTrue(iz.startsWith("surum=1.0\nandroid="));
        assertTrue(iz.contains("thread=coken\n"));
        assertTrue(iz.contains("IllegalStateException: boom-1"));
        assertTrue(stub.bodies("/api/v1/hata").get(0).startsWith("mac="));
        assertFalse(new File(app.getFilesDir(), "son_hata.txt").exists());
    }

    /** With the back end down the report stays on file and goes out at the next start. */
    @Test
    public void unsentReport_isSentAtNextStart() throws Exception {
        System.setProperty(Adres.TABAN_AYARI, "http://127.0.0.1:1");
        hataKur();
        coker("boom-2");
        File dosya = new File(app.getFilesDir(), "son_hata.txt");
        String yazilan = new String(Files.readAllBytes(dosya.toPath()), StandardCharsets.UTF_8);
        assertTrue(yazilan.contains("IllegalStateException: boom-2"));
        assertTrue(stub.bodies("/api/v1/hata").isEmpty());

        System.setProperty(Adres.TABAN_AYARI, "http://127.0.0.1:" + stub.port());
        hataKur();
        YeniSurec.bekle(() -> !dosya.exists(), 10000);
        assertEquals(yazilan, gonderilenIz(0));
    }
}
