/*
 * Epg fills LiveActivity's epgTitle with the current programme. istek records the most recently
 * requested stream id. yedek snapshots that id and, on a background thread, builds a
 * player_api.php URL from stored session values and reads epg_listings. It picks the programme
 * running now, or else an upcoming one. With no usable entry it searches the local guide over the
 * next 12 hours. The text is posted to the UI thread and written into epgTitle by reflection, but
 * only if the same channel is still requested.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.util.Base64;
import android.widget.TextView;

import com.britetro.mydreamtv.activities.LiveActivity;
import com.britetro.mydreamtv.utils.Oturum;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Canli TV icin yedek EPG: sunucudan guncel ya da siradaki programi alir, yoksa
 * yerel rehbere bakar ve LiveActivity'deki epgTitle metnini gunceller.
 * Hatalar yutulur; basarisizsa bar oldugu gibi kalir.
 */
public final class Epg {

    private Epg() {
    }

    /** Son istenen kanalin stream id'si. */
    private static volatile String sonId;

    /**
     * Each channel switch overwrites the id; only the last call counts.
     */
    public static void istek(String id) {
        sonId = id;
    }

    public static String sonId() {
        return sonId;
    }

    /** Arka planda EPG'yi yukler; kanal o sirada degismediyse bar metnini yazar. */
    public static void yedek(final Activity a) {
        // Captured so the UI-thread step can detect a channel change made while loading.
        final String id = sonId;
        if (a == null || id == null || id.isEmpty()) return;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String alan = Oturum.oku("domain");
                    // With no stored domain there is nothing to query and the bar is left alone.
                    if (alan == null || alan.isEmpty()) return;
                    String url = (alan.endsWith("/") ? alan : alan + "/")
                            + "player_api.php?username=" + enc(Oturum.oku("username"))
                            + "&password=" + enc(Oturum.oku("password"))
                            + "&action=get_simple_data_table&stream_id=" + enc(id);
                    JSONArray arr = null;
                    try {
                        // Any fetch or parse failure leaves arr null. The loop is then skipped and
                        // the local guide is used.
                        arr = new JSONObject(getir(url)).optJSONArray("epg_listings");
                    } catch (Throwable ignored) {
                    }
                    // Suren programi bul; yoksa ilk yaklasani al.
                    JSONObject uygun = null;
                    JSONObject bekleyen = null;
                    // Seconds since the epoch, the same unit as the listing timestamps.
                    long su = System.currentTimeMillis() / 1000L;
                    // The first running entry ends the loop. bekleyen keeps the first future entry
                    // in array order, which need not be the earliest. Unparsable timestamps become
                    // 0 and never count as running.
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        long b = uzun(o.optString("start_timestamp"));
                        long s = uzun(o.optString("stop_timestamp"));
                        // Start is inclusive and stop exclusive: with start 900 and stop 1000,
                        // now=1000 is no longer running.
                        if (b <= su && su < s) {
                            uygun = o;
                            break;
                        }
                        if (b > su && bekleyen == null) bekleyen = o;
                    }
                    if (uygun == null) uygun = bekleyen;
                    final String metin;
                    if (uygun != null) {
                        // Produces start, a tab, stop, " : " and the decoded title, for example
                        // "20:00\t21:00 : News".
                        metin = String.format("%s\t%s : %s",
                                saat(uygun.optString("start_timestamp")),
                                saat(uygun.optString("stop_timestamp")),
                                coz(uygun.optString("title")));
                    } else {
                        // Sunucuda kayit yoksa yerel rehberin onumuzdeki 12 saatine bak.
                        Rehber.Prog sur = null;
                        // 43200 s is the 12-hour search window.
                        for (Rehber.Prog p : Rehber.panel(a.getApplicationContext(), id, Duzen.kanalAdi(a, id), su, su + 43200L)) {
                            // Takes the first guide programme that has not yet ended.
                            if (p.son > su) {
                                sur = p;
                                break;
                            }
                        }
                        // Neither source had a programme, so the bar keeps its current text.
                        if (sur == null) return;
                        metin = String.format("%s\t%s : %s", saat(String.valueOf(sur.bas)), saat(String.valueOf(sur.son)), sur.baslik);
                    }
                    a.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Drops a stale result when another channel was requested
                                // meanwhile.
                                if (!id.equals(sonId) || !(a instanceof LiveActivity)) return;
                                // getDeclaredField looks only at the runtime class itself, not its
                                // superclasses.
                                Field f = a.getClass().getDeclaredField("epgTitle");
                                f.setAccessible(true);
                                Object tv = f.get(a);
                                if (tv instanceof TextView) ((TextView) tv).setText(metin);
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        }, "revize-epg-yedek").start();
    }

    /**
     * Null, blank or non-numeric text yields 0; the null case throws and is caught.
     */
    private static long uzun(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    private static String saat(String tsText) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(uzun(tsText) * 1000L));
        } catch (Throwable t) {
            return "--:--";
        }
    }

    private static String coz(String b64) {
        try {
            // If decoding throws, the raw value is shown as the title.
            return new String(Base64.decode(b64, Base64.DEFAULT), "UTF-8").trim();
        } catch (Throwable t) {
            return b64;
        }
    }

    private static String enc(String s) {
        try {
            // A null value is sent as an empty parameter.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Throwable t) {
            return "";
        }
    }

    private static String getir(String u) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestProperty("User-Agent", Marka.UA);
            // For status 400 or above the error body is read instead, so some text is still
            // returned.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            while (true) {
                int n = in.read(tmp);
                // Cok buyuk yanitlarda okumayi keser.
                if (n == -1 || bo.size() >= 4_000_000) {
                    return new String(bo.toByteArray(), "UTF-8");
                }
                bo.write(tmp, 0, n);
            }
        } finally {
            // In finally, so the connection is released even when reading throws.
            c.disconnect();
        }
    }

}
