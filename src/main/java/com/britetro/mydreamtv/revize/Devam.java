/*
 * Keeps a resume list for series and movies in private shared preferences and turns it into
 * home-screen rows. When an episode or movie opens, kaydet or filmKaydet puts a JSON record at the
 * front of its stored array. The player side calls konumYukle on start and konumKaydet or bitti on
 * stop or end, which write per-stream position and finished keys. sonDiziler and sonFilmler
 * rebuild row items, cache the records in static lists and set change flags that degisti and
 * filmDegisti read once. The click handlers index those cached lists, so a row must be built
 * before its clicks are handled, and hesapDenetle wipes everything when the account changes.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.britetro.mydreamtv.activities.MovieDetailsActivity;
import com.britetro.mydreamtv.activities.SeriesDetailsActivity;
import com.britetro.mydreamtv.model.Episode;
import com.britetro.mydreamtv.model.MediaItem;
import com.britetro.mydreamtv.model.Season;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devam et: acilan dizilerin sezon/bolum ilerlemesini ve filmlerin son konumunu takip eder.
 *
 * Her dizi ve film listede tek kayittir, en yeni basta durur; liste en fazla 20 kayit tutar.
 * "k_<anahtar>" kayitli konumu, "b_<anahtar>" bayragi bolumun/filmin bittigini gosterir;
 * film anahtarlari "f_" on ekini alir.
 */
public final class Devam {

    /**
     * Preferences file holding both JSON lists plus every k_ and b_ key; hesapDenetle clears it as
     * a whole.
     */
    private static final String PREFS = "myhero_devam";

    private Devam() {}

    private static final String LISTE = "diziler";
    private static final int EN_FAZLA = 20;
    /**
     * Records behind the last series row built by sonDiziler, in the same order as its items, so a
     * clicked position in anaTik maps straight to a record.
     */
    private static List<JSONObject> sonListe = new ArrayList<>();
    /**
     * Text built from each shown item's id, label and cover; it is null until the first build, so
     * the first build always counts as a change.
     */
    private static String sonImza = null;
    /**
     * Set by sonDiziler when the signature differs and by hesapDenetle; degisti reads and clears
     * it.
     */
    private static boolean degistiMi = false;

    /** Film satiri icin son okunan liste ve degisiklik takibi. */
    private static final String FILMLER = "filmler";
    /**
     * Movie counterpart of sonListe, aligned with the items of the last sonFilmler result so
     * filmTik can index it by position.
     */
    private static List<JSONObject> sonFilmListe = new ArrayList<>();
    private static String sonFilmImza = null;
    private static boolean filmDegisti = false;

    /**
     * Uses the application context so every caller, whatever activity it passes, reads the same
     * file.
     */
    private static SharedPreferences p(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields "[]", and text that fails to parse is treated as an empty list instead
     * of throwing.
     */
    private static JSONArray liste(Context c) {
        try { return new JSONArray(p(c).getString(LISTE, "[]")); }
        catch (Throwable t) { return new JSONArray(); }
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences already return the
     * new value to the next read.
     */
    private static void listeYaz(Context c, JSONArray a) {
        p(c).edit().putString(LISTE, a.toString()).apply();
    }

    /** Akis adresinden sadece dosya adini al (sunucu/token degisse de ayni kalsin). */
    private static String akisAnahtar(String akis) {
        if (akis == null) return "";
        // Keeps the text after the last slash and before the first question mark, e.g.
        // "a/b/123.mkv?x=1" gives "123.mkv"; null gives "", which callers treat as no key.
        int s = akis.lastIndexOf('/');
        if (s >= 0) akis = akis.substring(s + 1);
        int q = akis.indexOf('?');
        if (q >= 0) akis = akis.substring(0, q);
        return akis;
    }

    /** Metindeki rakamlari sayi olarak dondurur; rakam yoksa sira degerini. */
    private static int sayi(String s, int sira) {
        try {
            // All digits in the text are joined and parsed, e.g. "Sezon 2" gives 2; no digits,
            // null, or a number too large for int (parseInt throws) give sira.
            String d = (s == null) ? "" : s.replaceAll("[^0-9]", "");
            return d.isEmpty() ? sira : Integer.parseInt(d);
        } catch (Throwable t) { return sira; }
    }

    /** Bolum acilinca dizinin son konumunu kaydeder. sezonObj sezon, bolumObj bolum nesnesidir. */
    public static void kaydet(Activity act, String id, String ad, String kapak, List sezonlar,
                              Object sezonObj, Object bolumObj) {
        // Nothing is stored without an episode or id; any failure below, including a bolumObj that
        // is not an Episode, is swallowed and leaves the stored list unchanged.
        if (act == null || id == null || bolumObj == null) return;
        try {
            Episode bolum = (Episode) bolumObj;
            Season sezon = (sezonObj instanceof Season) ? (Season) sezonObj : null;

            // Zero-based season position; a season that is absent or not found in the list
            // (indexOf gives -1) falls back to 0.
            int sezonIdx = (sezonlar != null && sezon != null) ? Math.max(0, sezonlar.indexOf(sezon)) : 0;
            int sezonNo = (sezon != null) ? sayi(sezon.getName(), sezonIdx + 1) : sezonIdx + 1;

            List<Episode> epListe = (sezon != null) ? sezon.getEpisodes() : null;
            int bolumIdx = (epListe != null) ? epListe.indexOf(bolum) : -1;
            // If the episode is not in its season's list, the index comes from the number in its
            // name, e.g. "Bolum 4" gives 3; a name without digits gives 0.
            if (bolumIdx < 0) bolumIdx = Math.max(0, sayi(bolum.getName(), 1) - 1);
            // The shown number prefers digits in the episode name over the position, e.g. an
            // episode at index 0 named "5. Bolum" gets bolumNo 5.
            int bolumNo = sayi(bolum.getName(), bolumIdx + 1);

            JSONObject kayit = new JSONObject();
            kayit.put("id", id);
            kayit.put("ad", ad != null ? ad : "");
            kayit.put("kapak", kapak != null ? kapak : "");
            kayit.put("sezon", sezonIdx);
            kayit.put("sezonNo", sezonNo);
            // These counts let sonraki decide whether a next episode or season exists; without a
            // list the saved index is taken as the last one.
            kayit.put("sezonSayisi", sezonlar != null ? sezonlar.size() : sezonIdx + 1);
            kayit.put("bolum", bolumIdx);
            kayit.put("bolumNo", bolumNo);
            kayit.put("bolumSayisi", epListe != null ? epListe.size() : bolumIdx + 1);
            // The full stream URL is stored here; sonraki reduces it to its file name to find the
            // finished flag.
            kayit.put("akis", bolum.getStreamUrl() != null ? bolum.getStreamUrl() : "");
            kayit.put("zaman", System.currentTimeMillis());

            JSONArray eski = liste(act);
            JSONArray yeni = new JSONArray();
            yeni.put(kayit);
            // The new record goes first, then old ones in order, skipping any with the same id so
            // each series appears once; copying stops at EN_FAZLA, e.g. 20 stored records plus a
            // new id keeps the new one and the 19 newest old ones.
            for (int i = 0; i < eski.length() && yeni.length() < EN_FAZLA; i++) {
                JSONObject o = eski.optJSONObject(i);
                if (o == null) continue;
                if (id.equals(o.optString("id"))) continue;
                yeni.put(o);
            }
            listeYaz(act, yeni);
        } catch (Throwable ignored) { }
    }

    /** Dizinin kaydini bul (detay ekrani icin). */
    private static JSONObject kayitBul(Context c, String id) {
        // Returns the first record with the id, which is the only one because kaydet drops
        // duplicates.
        JSONArray a = liste(c);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && id != null && id.equals(o.optString("id"))) return o;
        }
        return null;
    }

    /* ---- konum (hangi dakika) takibi ---- */

    /** Sonuna bu kadar kala kapatilan bolum/film bitmis sayilir. */
    private static final long BITIS_PAYI_MS = 15_000L;

    /**
     * Only "series" and "movie" get positions stored; the position methods ignore any other type.
     */
    private static boolean dizi(String tur) { return "series".equals(tur); }
    private static boolean film(String tur) { return "movie".equals(tur); }
    private static boolean konumlu(String tur) { return dizi(tur) || film(tur); }

    /** Konum anahtari: akis dosya adi, filmlerde "f_" on ekiyle. */
    private static String konumAnahtar(String akis, String tur) {
        // Movie keys get "f_" so a movie and an episode with the same file name keep separate
        // positions and flags; an empty key tells callers to do nothing.
        String a = akisAnahtar(akis);
        if (a.isEmpty()) return "";
        return film(tur) ? "f_" + a : a;
    }

    public static void konumYukle(Activity act, Object mPlayer, String akis, String tur) {
        try {
            if (act == null || mPlayer == null || !konumlu(tur)) return;
            long k = p(act).getLong("k_" + konumAnahtar(akis, tur), 0L);
            // A missing key reads as 0, which like any non-positive value leaves playback where it
            // starts.
            if (k <= 0L) return;
            ((SimpleExoPlayer) mPlayer).seekTo(k);
            // Only movies show the resume message; series seek silently.
            if (film(tur)) {
                // Konumu dk:sn ya da sa:dk:sn olarak goster
                long sn = k / 1000L;
                // Milliseconds to clock parts, e.g. 3,723,000 ms gives sa 1, sd 2, ss 3 and
                // "1:02:03", while 125,000 ms gives dk 2, ss 5 and "2:05".
                long dk = sn / 60L, ss = sn % 60L, sa = dk / 60L, sd = dk % 60L;
                String onay = sa > 0
                        ? String.format(Locale.ROOT, "%d:%02d:%02d", sa, sd, ss)
                        : String.format(Locale.ROOT, "%d:%02d", dk, ss);
                // A Turkish device language gets the Turkish text; every other language passes the
                // English text through Dil.en.
                boolean tr = Locale.getDefault().getLanguage().equals("tr");
                Mesaj.goster(act, (tr ? "Kaldığı yerden devam: " : Dil.en("Resuming from ")) + onay, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable ignored) { }
    }

    /** Konumu kaydeder; bitis payina girdiyse bolumu bitti sayar, konumu siler. */
    public static void konumKaydet(Activity act, Object mPlayer, String akis, String tur) {
        try {
            if (act == null || mPlayer == null || !konumlu(tur)) return;
            SimpleExoPlayer ep = (SimpleExoPlayer) mPlayer;
            long konum = ep.getCurrentPosition();
            // ExoPlayer reports an unknown duration as a negative value, which the dur > 0 check
            // below keeps out of the finished test.
            long dur = ep.getDuration();
            String ak = konumAnahtar(akis, tur);
            if (ak.isEmpty()) return;
            SharedPreferences.Editor ed = p(act).edit();
            // Three cases: within BITIS_PAYI_MS of the end marks finished and drops the position,
            // e.g. duration 1,200,000 and position 1,190,000 passes the 1,185,000 threshold; past
            // 5 seconds saves the position and clears any old finished flag; anything earlier
            // forgets the position so the next start begins at zero.
            if (dur > 0L && konum >= dur - BITIS_PAYI_MS) {
                ed.remove("k_" + ak).putBoolean("b_" + ak, true);
            } else if (konum > 5_000L) {
                ed.putLong("k_" + ak, konum).remove("b_" + ak);
            } else {
                ed.remove("k_" + ak);
            }
            ed.apply();
        } catch (Throwable ignored) { }
    }

    /** Video bittiginde konumu siler ve bitti bayragini koyar. */
    public static void bitti(Activity act, String akis, String tur) {
        try {
            if (act == null || !konumlu(tur)) return;
            String ak = konumAnahtar(akis, tur);
            if (ak.isEmpty()) return;
            // Same result as the finished branch of konumKaydet, but without needing a player, for
            // when playback reaches its end.
            p(act).edit().remove("k_" + ak).putBoolean("b_" + ak, true).apply();
        } catch (Throwable ignored) { }
    }

    private static boolean bittiMi(Context c, String akisAnahtari) {
        return p(c).getBoolean("b_" + akisAnahtari, false);
    }

    /**
     * Devam edilecek bolumu bulur: {sezon, bolum, durum}.
     * Durum 0: ayni bolum, 1: sonraki bolum, 2: sonraki sezon, 3: hepsi bitti.
     */
    private static int[] sonraki(Context c, JSONObject o) {
        // Record fields are zero-based indexes; missing ones default to the first season and
        // episode.
        int s0 = o.optInt("sezon", 0);
        int b0 = o.optInt("bolum", 0);
        // Until the finish flag is set, resume stays on the saved episode. The flag is keyed by
        // the stream's file name, as konumAnahtar builds it.
        if (!bittiMi(c, akisAnahtar(o.optString("akis")))) return new int[]{s0, b0, 0};
        // A missing bolumSayisi defaults to bn itself, so the test fails and the search moves on
        // to seasons; e.g. episode index 9 of 10 finished gives bn 10, not below 10, so with
        // season index 1 of 3 the result is {2, 0, 2}.
        int bn = b0 + 1;
        if (bn < o.optInt("bolumSayisi", bn)) return new int[]{s0, bn, 1};
        int sn = s0 + 1;
        if (sn < o.optInt("sezonSayisi", sn)) return new int[]{sn, 0, 2};
        // The last episode of the last season is finished: stay on it with state 3.
        return new int[]{s0, b0, 3};
    }

    /** Satirin etiketi: devam edilecek sezon ve bolum, hepsi bittiyse onay isaretiyle. */
    private static String etiket(Context c, JSONObject o) {
        int[] s = sonraki(c, o);
        // Shown numbers start from the saved episode's numbers, which may come from names, and are
        // moved by the state, e.g. saved S2 B10 shows "S2 B11" with state 1 and "S3 B1" with state
        // 2.
        int sezonNo = o.optInt("sezonNo", s[0] + 1);
        int bolumNo = o.optInt("bolumNo", s[1] + 1);
        if (s[2] == 1) bolumNo++;
        else if (s[2] == 2) { sezonNo++; bolumNo = 1; }
        String e = "S" + sezonNo + " B" + bolumNo;
        if (s[2] == 3) e += " ✓";
        return e;
    }

    /** Son izlenen diziler satiri icin ogeleri olusturur ve listenin degisip degismedigini isaretler. */
    public static List sonDiziler(Context c) {
        List liste = new ArrayList<MediaItem>();
        List<JSONObject> ham = new ArrayList<>();
        StringBuilder imza = new StringBuilder();
        try {
            JSONArray a = liste(c);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                int sid;
                // Records whose id is not an integer are left out of both the items and sonListe,
                // which keeps the two aligned.
                try { sid = Integer.parseInt(o.optString("id")); } catch (Throwable t) { continue; }
                String etiket = etiket(c, o);
                String gorunenAd = etiket + " · " + o.optString("ad");
                // The second argument is the record's position in the stored array, so it can skip
                // numbers when records are left out.
                liste.add(new MediaItem(0, i + 1, gorunenAd, sid, o.optString("kapak"),
                        "", "", "", "", "", "", "", 0.0, "", "", ""));
                ham.add(o);
                // The signature covers only what the row shows, so a new time stamp alone is no
                // change, but a finished flag that moves the label is.
                imza.append(sid).append('|').append(gorunenAd).append('|').append(o.optString("kapak")).append(';');
            }
        } catch (Throwable ignored) { }
        // Replaced even after a read failure, so later clicks index the records of this row and
        // not an older one.
        sonListe = ham;
        String yeniImza = imza.toString();
        degistiMi = (sonImza == null || !sonImza.equals(yeniImza));
        sonImza = yeniImza;
        return liste;
    }

    /**
     * Sunucu ve kullanici adi onceki hesaptan farkliysa devam ve duzen kayitlarini temizler,
     * sonra yeni hesabi kaydeder.
     */
    public static void hesapDenetle(Context c, String server, String user) {
        try {
            String sv = (server == null ? "" : server.trim().toLowerCase(Locale.ROOT)).replaceFirst("^https?://", "");
            while (sv.endsWith("/")) sv = sv.substring(0, sv.length() - 1);
            String un = (user == null ? "" : user.trim());
            String sig = sv + "|" + un;

            SharedPreferences hs = c.getApplicationContext().getSharedPreferences("moonstar_hesap", Context.MODE_PRIVATE);
            String kay = hs.getString("hesap", null);
            // With no stored account, as on first run, only the signature is saved; stores are
            // cleared only when a stored signature differs.
            if (kay != null && !kay.equals(sig)) {
                /* hesap degismis: kayitli listeleri temizle */
                p(c).edit().clear().commit();
                // Like the clear above, commit() finishes the write before returning, so both
                // stores are empty before the new account is recorded.
                c.getApplicationContext().getSharedPreferences("myhero_duzen", Context.MODE_PRIVATE)
                        .edit().clear().commit();
                // Static caches and signatures are reset and both change flags set, so the next
                // row builds redraw the rows empty.
                sonListe = new ArrayList<>();
                sonImza = null;
                sonFilmListe = new ArrayList<>();
                sonFilmImza = null;
                filmDegisti = true;
                degistiMi = true;
                SonKanal.sifirla();
            }
            // Writes only when the signature differs, which also covers the first run.
            if (!sig.equals(kay)) hs.edit().putString("hesap", sig).commit();
        } catch (Throwable ignored) { }
    }

    /** Dizi listesi son okumadan beri degisti mi; bayragi sifirlar. */
    public static boolean degisti() {
        // Read-and-clear: a second call without a new change from sonDiziler returns false.
        boolean yine = degistiMi;
        degistiMi = false;
        return yine;
    }

    /** Dizi satirini ve basligini liste bossa gizler; doluysa satiri dondurur. */
    public static View satirGorunur(Activity act, List liste) {
        try {
            // Views are found by resource name at runtime; a layout without the row gives null and
            // nothing is changed.
            View rv = findViewByResName(act, "rv_son_diziler");
            View baslik = findViewByResName(act, "rv_son_diziler_textview");
            if (rv == null) return null;
            boolean dolu = (liste != null && !liste.isEmpty());
            rv.setVisibility(dolu ? View.VISIBLE : View.GONE);
            if (baslik != null) baslik.setVisibility(dolu ? View.VISIBLE : View.GONE);
            // The row is returned only when it has items, so callers can take null as nothing to
            // fill.
            return dolu ? rv : null;
        } catch (Throwable t) { return null; }
    }

    /**
     * Tiklanan gorunum dizi satirindaysa diziyi devam isaretiyle detay ekraninda acar.
     * Tik bu satira aitse true dondurur.
     */
    public static boolean anaTik(Activity act, View dokunulan, int sira) {
        try {
            View rv = findViewByResName(act, "rv_son_diziler");
            // Clicks outside the row return false so other handlers can take them.
            if (rv == null || dokunulan == null || !icinde(rv, dokunulan)) return false;
            // A click inside the row whose position is out of range is consumed without doing
            // anything.
            if (sira < 0 || sira >= sonListe.size()) return true;
            JSONObject o = sonListe.get(sira);
            Intent it = new Intent(act, SeriesDetailsActivity.class);
            it.putExtra("id", o.optString("id"));
            // Flag read by hazir in the details screen to jump to the resume episode.
            it.putExtra("mh_devam", true);
            act.startActivity(it);
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Detay ekrani devam isaretiyle acildiysa devam edilecek sezon ve bolume gecer. */
    public static void hazir(Activity act) {
        try {
            if (act == null) return;
            Intent it = act.getIntent();
            if (it == null || !it.getBooleanExtra("mh_devam", false)) return;
            // Removed so a later call on the same intent does not jump again.
            it.removeExtra("mh_devam");

            String id = it.getStringExtra("id");
            JSONObject o = kayitBul(act, id);
            if (o == null) return;
            // The target is computed here; the jump runs on the UI thread, and if the activity is
            // not a SeriesDetailsActivity the cast failure is swallowed.
            final int[] s = sonraki(act, o);

            act.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try { ((SeriesDetailsActivity) act).mhDevam(s[0], s[1]); }
                    catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) { }
    }

    /* ================= FILMLER ================= */

    /** Bir filmi devam listesine ekler (en yeni basta, tekrar acmada yeniden basa). */
    public static void filmKaydet(Activity act, String id, String ad, String kapak, String akis) {
        try {
            if (act == null || id == null || id.isEmpty()) return;
            JSONObject kayit = new JSONObject();
            kayit.put("id", id);
            kayit.put("ad", ad != null ? ad : "");
            kayit.put("kapak", kapak != null ? kapak : "");
            // Unlike series records, only the stream file name is stored, matching the key
            // sonFilmler builds with "b_f_" to hide finished movies.
            kayit.put("akis", akisAnahtar(akis));
            kayit.put("zaman", System.currentTimeMillis());
            JSONArray eski;
            try { eski = new JSONArray(p(act).getString(FILMLER, "[]")); }
            catch (Throwable t) { eski = new JSONArray(); }
            JSONArray yeni = new JSONArray();
            yeni.put(kayit);
            // Same newest-first, one-record-per-id rebuild as kaydet, capped at EN_FAZLA.
            for (int i = 0; i < eski.length() && yeni.length() < EN_FAZLA; i++) {
                JSONObject o = eski.optJSONObject(i);
                if (o == null) continue;
                if (id.equals(o.optString("id"))) continue;
                yeni.put(o);
            }
            p(act).edit().putString(FILMLER, yeni.toString()).apply();
        } catch (Throwable ignored) { }
    }

    /** Film satiri listesi. Bitmis filmler satirda gosterilmez. */
    public static List sonFilmler(Context c) {
        List liste = new ArrayList<MediaItem>();
        List<JSONObject> ham = new ArrayList<>();
        StringBuilder imza = new StringBuilder();
        try {
            JSONArray a = new JSONArray(p(c).getString(FILMLER, "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                // Finished flags come from konumKaydet or bitti under "b_" plus "f_" plus the file
                // name; stopping the movie again past 5 seconds before the end clears the flag.
                boolean bitti = p(c).getBoolean("b_f_" + o.optString("akis"), false);
                if (bitti) continue;
                int sid;
                try { sid = Integer.parseInt(o.optString("id")); } catch (Throwable t) { continue; }
                String ad = o.optString("ad");
                liste.add(new MediaItem(0, i + 1, ad, sid, o.optString("kapak"),
                        "", "", "", "", "", "", "", 0.0, "", "", ""));
                ham.add(o);
                // The cover is not part of the movie signature, so a cover change alone does not
                // mark the row changed.
                imza.append(sid).append('|').append(ad).append(';');
            }
        } catch (Throwable ignored) { }
        // Kept aligned with the returned items so filmTik can index it by clicked position.
        sonFilmListe = ham;
        String yeniImza = imza.toString();
        filmDegisti = (sonFilmImza == null || !sonFilmImza.equals(yeniImza));
        sonFilmImza = yeniImza;
        return liste;
    }

    public static boolean filmDegisti() {
        // Same read-and-clear as degisti, for the movie row.
        boolean yine = filmDegisti;
        filmDegisti = false;
        return yine;
    }

    /** Film satirini ve basligini liste bossa gizler; doluysa satiri dondurur. */
    public static View filmSatirGorunur(Activity act, List liste) {
        try {
            View rv = findViewByResName(act, "rv_son_filmler");
            View baslik = findViewByResName(act, "rv_son_filmler_textview");
            if (rv == null) return null;
            boolean dolu = (liste != null && !liste.isEmpty());
            rv.setVisibility(dolu ? View.VISIBLE : View.GONE);
            if (baslik != null) baslik.setVisibility(dolu ? View.VISIBLE : View.GONE);
            return dolu ? rv : null;
        } catch (Throwable t) { return null; }
    }

    public static boolean filmTik(Activity act, View dokunulan, int sira) {
        try {
            View rv = findViewByResName(act, "rv_son_filmler");
            if (rv == null || dokunulan == null || !icinde(rv, dokunulan)) return false;
            if (sira < 0 || sira >= sonFilmListe.size()) return true;
            // Movie clicks open the details screen without the resume extra.
            Intent it = new Intent(act, MovieDetailsActivity.class);
            it.putExtra("id", sonFilmListe.get(sira).optString("id"));
            act.startActivity(it);
            return true;
        } catch (Throwable t) { return false; }
    }

    private static View findViewByResName(Activity act, String ad) {
        // getIdentifier returns 0 for an unknown name, which becomes null here.
        int idRes = act.getResources().getIdentifier(ad, "id", act.getPackageName());
        return (idRes == 0) ? null : act.findViewById(idRes);
    }

    private static boolean icinde(View root, View ara) {
        // Walks up the parent chain; true when ara is root itself or any view inside it.
        if (ara == root) return true;
        ViewParent par = ara.getParent();
        while (par != null) {
            if (par == root) return true;
            par = par.getParent();
        }
        return false;
    }
}
