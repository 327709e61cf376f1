package com.britetro.mydreamtv.revize;

import android.app.Application;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps a class's statics from one test to the next, while the revize helpers expect
 * a new process for each start of the app: this puts them back as a new process has them.
 */
public final class YeniSurec {
    private YeniSurec() {
    }

    public static void guncelle() throws Exception {
        yaz(Guncelle.class, "mesgul", false);
        yaz(Guncelle.class, "arkaIndiriliyor", false);
        yaz(Guncelle.class, "bekleyen", null);
        yaz(Guncelle.class, "izinBekleniyor", false);
        yaz(Guncelle.class, "sonKontrol", 0L);
    }

    public static void mesajlar(Application app) throws Exception {
        if (oku(Mesajlar.class, "uyg") != app) {
            yaz(Mesajlar.class, "kuruldu", false);
            yaz(Mesajlar.class, "onde", null);
            yaz(Mesajlar.class, "acikPencere", false);
            yaz(Mesajlar.class, "yokluyor", false);
            yaz(Mesajlar.class, "baslamis", 0);
            ((List<?>) oku(Mesajlar.class, "kuyruk")).clear();
            Mesajlar.kur(app);
        }
    }

    static Object oku(Class<?> c, String ad) throws Exception {
        Field f = c.getDeclaredField(ad);
        f.setAccessible(true);
        return f.get(null);
    }

    static void yaz(Class<?> c, String ad, Object deger) throws Exception {
        Field f = c.getDeclaredField(ad);
        f.setAccessible(true);
        f.set(null, deger);
    }

    /** Puts the back-end base property back as the test found it. */
    public static void taban(String onceki) {
        if (onceki == null) System.clearProperty(Adres.TABAN_AYARI);
        else System.setProperty(Adres.TABAN_AYARI, onceki);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after ms of waiting. */
    public static void bekle(BooleanSupplier kosul, long ms) throws InterruptedException {
        long son = System.currentTimeMillis() + ms;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) fail("timed out");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
