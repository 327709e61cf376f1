/*
 * Gates networking on a VPN connection, but only in builds whose package name ends in ".vpn".
 * hazir reads the "vpn" object from the settings: a missing profile stops the service, an already
 * connected matching rev passes, and otherwise it asks for permission through VpnIzin while
 * blocking on a latch for up to two minutes. baglan then copies the profile into static VpnServis
 * fields, starts the service, and polls its durum for up to 45 s. On success, one watchdog thread
 * keeps reconnecting with the latest requested profile.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * VPN kapısı.
 *
 * 1) Derleme VPN'li mi (paket adı .vpn ile bitiyor mu) — değilse tüm yollar no-op.
 * 2) Ayarda VPN profili varsa ve servis o sürümle bağlı değilse: izin iste + bağlan.
 * 3) Bağlanınca bir bekçi iş parçacığı kopan bağlantıyı yeniden kurmaya çalışır.
 */
public final class Vpn {

    private Vpn() {
    }

    /** Derleme VPN'li mi. */
    public static boolean etkin(Context c) {
        try {
            return c.getPackageName().endsWith(".vpn");
        } catch (Throwable t) {
            return false;
        }
    }

    /** VPN'li derlemede isteklere eklenen form eki ("&vpn=1"). */
    public static String formEki(Context c) {
        // Empty in builds without VPN.
        return etkin(c) ? "&vpn=1" : "";
    }

    /**
     * Written by hazir, baglan and the watchdog on different threads.
     */
    private static volatile String sonMesaj = "";

    public static String sonMesaj() {
        return sonMesaj;
    }

    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    private static String localize(String tr, String en) {
        return tr() ? tr : Dil.en(en);
    }

    /**
     * Ayardaki {@code "vpn"} nesnesine göre VPN'i hazırlar. VPN gerekmiyorsa ya da istenen sürümle
     * zaten bağlıysa true; bağlanamazsa false döner ve {@link #sonMesaj()} nedeni taşır.
     */
    public static boolean hazir(Activity act, JSONObject ayar) {
        // Builds without VPN always pass.
        if (!etkin(act)) return true; // bu derlemede VPN yok
        JSONObject vpn = ayar == null ? null : ayar.optJSONObject("vpn");
        // A whitespace-only profile counts as missing; clearing istenen makes the watchdog idle.
        if (vpn == null || vpn.optString("ovpn", "").trim().isEmpty()) {
            istenen = null;
            VpnServis.kapat();
            return true; // sunucu VPN profili döndürmedi
        }
        istenen = vpn;
        int rev = vpn.optInt("rev", 0);
        // Connected with the same rev passes; a changed rev, for example 3 to 4, forces a reconnect.
        if (VpnServis.durum == VpnServis.BAGLI && VpnServis.calisanRev == rev) return true;

        Kimlik.durum(act, localize("VPN bağlanıyor…", "Connecting VPN…"));

        // İzin reddedildikten sonra 60 sn boyunca yeniden denenmez.
        if (sonRet > 0 && SystemClock.elapsedRealtime() - sonRet < 60_000) return false;
        if (!izinAl(act)) {
            sonRet = SystemClock.elapsedRealtime();
            sonMesaj = izinNeden == null
                    ? localize("VPN izni verilmedi", "VPN permission not granted")
                    : localize(izinNeden, izinNeden);
            return false;
        }
        boolean ok = baglan(act, vpn);
        // The application context keeps the watchdog from holding the Activity.
        if (ok) bekciBaslat(act.getApplicationContext());
        return ok;
    }

    /** Son istenen VPN profili; bekçi yeniden bağlanırken bunu kullanır. */
    private static volatile JSONObject istenen;
    private static volatile boolean bekciCalisiyor;

    private static volatile long sonRet; // son izin reddinin zamanı

    /**
     * Her 10 sn'de bir servis durumunu yoklayan bekçi iş parçacığını bir kez başlatır. Bağlantı
     * kopmuşsa ve izin hâlâ verilmişse yeniden bağlanır; başarısız denemeden sonra iki yoklama atlanır.
     */
    private static synchronized void bekciBaslat(final Context c) {
        // The synchronized check means at most one watchdog thread starts, and its loop never
        // exits.
        if (bekciCalisiyor) return;
        bekciCalisiyor = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int atla = 0; ; ) {
                    SystemClock.sleep(10_000);
                    JSONObject vpn = istenen;
                    // Idles while no profile is requested.
                    if (vpn == null) continue;
                    int d = VpnServis.durum;
                    // Connecting or connected resets the backoff.
                    if (d == VpnServis.BAGLI || d == VpnServis.BAGLANIYOR) {
                        atla = 0;
                        continue;
                    }
                    if (atla > 0) {
                        atla--;
                        continue;
                    }
                    try {
                        // İzin geri alınmışsa kullanıcı onayı olmadan bağlanılmaz.
                        if (VpnService.prepare(c) != null) continue;
                    } catch (Throwable ignored) {
                        continue;
                    }
                    // After a failed attempt the next two polls are skipped, so retries are about
                    // 30 s apart plus up to 45 s of waiting in baglan.
                    if (!baglan(c, vpn)) atla = 2;
                }
            }
        }, "acme-vpn-bekci").start();
    }

    private static volatile CountDownLatch izinKilit;
    private static volatile boolean izinVar;
    private static volatile String izinNeden;

    /** VpnIzin Activity'si onay sonucunu buraya bildirir. */
    static void izinSonucu(boolean verildi, String neden) {
        // Results are stored before the countdown so the waiting thread reads them after await
        // returns.
        izinVar = verildi;
        izinNeden = neden;
        CountDownLatch k = izinKilit;
        if (k != null) k.countDown();
    }

    /** Sistemin VPN onay penceresini aç, kullanıcı karar verene ya da zaman aşımına kadar bekle. */
    private static boolean izinAl(Activity act) {
        try {
            // A null result from prepare means consent was already given.
            if (VpnService.prepare(act) == null) return true; // Zaten onaylanmış
        } catch (Throwable ignored) {
        }
        // Each request gets a fresh latch and reset results, so stale answers are not reused.
        izinKilit = new CountDownLatch(1);
        izinVar = false;
        izinNeden = null;
        try {
            act.startActivity(new Intent(act, VpnIzin.class));
        } catch (Throwable t) {
            izinNeden = "Bu cihaz VPN onay penceresini açamıyor";
            return false;
        }
        try {
            // On timeout or interruption, izinVar is still false unless VpnIzin has reported.
            izinKilit.await(IZIN_BEKLE_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        return izinVar;
    }

    private static final long IZIN_BEKLE_MS = 120_000;

    /** Profili servise ver, başlat, bağlanmasını bekle. Bağlandıysa true. */
    private static boolean baglan(Context c, JSONObject vpn) {
        // Fields are set before the service starts so it picks up this profile.
        VpnServis.profilMetin = vpn.optString("ovpn", "");
        VpnServis.profilKullanici = vpn.optString("kullanici", "");
        VpnServis.profilParola = vpn.optString("parola", "");
        VpnServis.profilRev = vpn.optInt("rev", 0);
        // Durum is preset to connecting so a stale HATA from an earlier failure does not end the
        // loop below at once.
        VpnServis.durum = VpnServis.BAGLANIYOR;
        VpnServis.sonHata = "";

        try {
            c.startService(new Intent(c, VpnServis.class));
        } catch (Throwable t) {
            sonMesaj = localize("VPN başlatılamadı", "VPN could not be started") + ": " + t.getMessage();
            return false;
        }
        // Bağlantı için en fazla 45 sn bekle.
        long son = SystemClock.elapsedRealtime() + BAGLAN_BEKLE_MS;
        // Polls every 300 ms until the deadline.
        while (SystemClock.elapsedRealtime() < son) {
            int durum = VpnServis.durum;
            if (durum == VpnServis.BAGLI) {
                sonMesaj = "";
                return true;
            }
            // HATA ends the wait early as a failure.
            if (durum == VpnServis.HATA) break;
            SystemClock.sleep(300);
        }
        String hata = VpnServis.sonHata;
        sonMesaj = localize("VPN bağlanamadı", "VPN could not connect")
                + (hata == null || hata.isEmpty() ? "" : ": " + hata) + localize(", tekrar deneniyor…", ", retrying…");
        // The service is stopped after either an error or a timeout.
        VpnServis.kapat();
        return false;
    }

    private static final long BAGLAN_BEKLE_MS = 45_000;
}
