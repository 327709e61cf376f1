/*
 * Remembers the last chosen category and channel for each screen mode in shared preferences and
 * restores them once when the screen reopens. It also keeps a capped history of watched live
 * channels for a "recent channels" row. baslat loads the saved ids into per-Activity state, and
 * katIndeks must run before kanalIndeks because a failed category lookup cancels the pending
 * channel restore. kaydet writes each selection and, in live mode, pushes the channel to the front
 * of a JSON history; sonKanallar turns that history into MediaItem rows and keeps an aligned
 * snapshot that anaTik uses to map a clicked position back to its entry. Entries whose category
 * name matches the adult pattern are removed on save and skipped on read.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;

import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.LiveChannel;
import com.britetro.mydreamtv.model.MediaItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MBM Revize: Canlı TV'de "son kanallar" satırı.
 *
 *  - Son seçilen kategori ve kanal kimliği kalıcı depoya yazılır ([#kaydet]) ve ekran yeniden
 *    açıldığında geri yüklenir ([#baslat], [#katIndeks], [#kanalIndeks]).
 *  - Canlı modda izlenen kanallar en fazla {@code EN_FAZLA} kayıtlık bir geçmiş listesinde tutulur
 *    ve {@code rv_son_kanallar} satırında gösterilir.
 *  - Kategori adı yetişkin desenine uyan kanallar geçmişe yazılmaz, varsa silinir ve gösterilmez.
 */
public final class SonKanal {
    /**
     * Both the per-mode selection keys and the history array live in this one preferences file.
     */
    private static final String PREFS = "myhero_devam";
    /** "Son kanallar" satırının sanal kategori kimliği. */
    public static final String KAT = "ms_son";
    /** Kanal geçmişinin saklandığı anahtar. */
    private static final String LISTE = "kanallar";
    /**
     * Cap on the history size, counting the newly added entry; gecmiseEkle enforces it by stopping
     * the copy of older entries once the list reaches this length.
     */
    private static final int EN_FAZLA = 20;

    /** Etkinlik başına geri yükleme durumu. */
    private static final WeakHashMap<Activity, Durum> DURUM = new WeakHashMap<>();

    /**
     * mod is the screen mode, kat and kanal are the saved category and channel ids, and kat2 is
     * the fallback category; the two flags make each restore a one-shot operation.
     */
    private static final class Durum {
        String mod;
        String kat, kanal, kat2;
        boolean katBekliyor, kanalBekliyor;
    }

    private SonKanal() {
    }

    /**
     * The mode comes from the Intent's "id" extra; a null Intent, a missing or empty extra, or any
     * exception yields "live".
     */
    private static String mod(Activity act) {
        try {
            String m = act.getIntent() == null ? null : act.getIntent().getStringExtra("id");
            return m != null && m.length() != 0 ? m : "live";
        } catch (Throwable ignored) {
            return "live";
        }
    }

    /** Kayıtlı kategori/kanal kimliklerini okuyup geri yükleme için belleğe alır. */
    public static void baslat(Activity act) {
        // A new Durum replaces any earlier one for this Activity, so calling baslat again re-arms
        // both restores.
        try {
            Durum d = new Durum();
            d.mod = mod(act);
            SharedPreferences p = act.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            // Keys are built per mode, for example "kanal_live_kat", so each mode keeps its own
            // selection.
            d.kat = p.getString(k(d.mod, "kat"), null);
            d.kanal = p.getString(k(d.mod, "id"), null);
            d.kat2 = p.getString(k(d.mod, "kat2"), null);
            // Kategori ve kanal kimliği birlikte yoksa geri yükleme yapılmaz.
            d.katBekliyor = d.kat != null && d.kanal != null;
            // kat2 is optional and never gates the restore; only kat and kanal do.
            d.kanalBekliyor = d.katBekliyor;
            DURUM.put(act, d);
        } catch (Throwable ignored) {
        }
    }

    private static String k(String mod, String alan) {
        return "kanal_" + mod + "_" + alan;
    }

    /**
     * Geri yüklenecek kategorinin indeksini bir kez döndürür; önce kayıtlı kategori, bulunamazsa
     * yedek kategori ({@code kat2}) aranır. İkisi de yoksa kanal geri yüklemesi de iptal edilir ve
     * -1 döner.
     */
    public static int katIndeks(Activity act, CategoryAdapter adapter) {
        try {
            Durum d = DURUM.get(act);
            // Returns -1 without consuming anything when baslat has not run; after the first real
            // call, later calls also return -1.
            if (d == null || !d.katBekliyor || adapter == null) return -1;
            // The flag is cleared before the search, so a failed lookup or an exception is not
            // retried on the next call.
            d.katBekliyor = false;
            // Linear scan in which the first category with an equal id wins; null entries are
            // skipped.
            for (int i = 0; i < adapter.getCount(); i++) {
                Category kat = adapter.getCategory(i);
                if (kat != null && d.kat.equals(kat.getId())) return i;
            }
            // The fallback matters when kat is the virtual KAT row, which may be absent from the
            // adapter; kaydet stores the real category in kat2 for that case.
            if (d.kat2 != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Category kat = adapter.getCategory(i);
                    if (kat != null && d.kat2.equals(kat.getId())) return i;
                }
            }
            // The channel restore is cancelled only when neither id is found; a found category
            // leaves kanalBekliyor set for kanalIndeks.
            d.kanalBekliyor = false;
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /** Bekleyen kanal geri yüklemesini iptal eder. */
    public static void kanalIptal(Activity act) {
        try {
            Durum d = DURUM.get(act);
            // Does nothing when baslat never ran for this Activity.
            if (d != null) d.kanalBekliyor = false;
        } catch (Throwable ignored) {
        }
    }

    /** Geri yüklenecek kanalın indeksini bir kez döndürür; bulunamazsa -1. */
    public static int kanalIndeks(Activity act, LiveAdapter adapter) {
        try {
            Durum d = DURUM.get(act);
            // Runs only while the flag set by baslat survives, which requires that katIndeks found
            // a category or was never called.
            if (d == null || !d.kanalBekliyor || adapter == null) return -1;
            d.kanalBekliyor = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                LiveChannel k = adapter.getChannel(i);
                // Ids are compared as strings because kaydet stores getId().toString(); a saved
                // "105" matches a channel whose id prints as 105.
                if (k != null && k.getId() != null && d.kanal.equals(k.getId().toString())) return i;
            }
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /** Bir kanal seçimini kaydeder; canlı modda kanalı geçmiş listesine de ekler. */
    public static void kaydet(final Activity act, CategoryAdapter kategoriler, int katIdx,
                              LiveAdapter kanallar, int kanIdx) {
        try {
            // Null inputs or out-of-range indexes return silently and nothing is saved.
            if (act == null || kategoriler == null || kanallar == null) return;
            if (katIdx < 0 || katIdx >= kategoriler.getCount()
                    || kanIdx < 0 || kanIdx >= kanallar.getCount()) return;
            final Category kat = kategoriler.getCategory(katIdx);
            LiveChannel kanal = kanallar.getChannel(kanIdx);
            if (kat == null || kanal == null || kanal.getId() == null) return;
            // This runs before the category id check, so it also happens when the selection itself
            // is not stored.
            Onceki.kanalOynadi(kanal.getName());
            String katId = kat.getId();
            if (katId == null) return;
            final String mod = mod(act);
            // "Son kanallar" satırı gerçek bir kategori değil; gerçek kategori ve adı geçmiş
            // kaydından alınır.
            final String mKat;
            String katAdi = kat.getName();
            // Example: a click in the recent row gives katId "ms_son", and the channel's history
            // entry supplies the real category "kat" and its name "katAd"; without an entry, the
            // channel's own category id and an empty name are used.
            if (KAT.equals(katId)) {
                JSONObject k = kayit(act, kanal.getId().toString());
                mKat = k != null ? k.optString("kat", kanal.getCategoryId()) : kanal.getCategoryId();
                katAdi = k != null ? k.optString("katAd", "") : "";
            } else {
                mKat = katId;
            }
            SharedPreferences p = act.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            // kat keeps the row that was actually selected (possibly KAT) so the restore reselects
            // that row, while kat2 keeps the real category as a fallback, or an empty string when
            // none is known.
            p.edit().putString(k(mod, "kat"), katId)
                    .putString(k(mod, "kat2"), mKat != null ? mKat : "")
                    .putString(k(mod, "id"), kanal.getId().toString())
                    .apply();
            // The check comes after the preferences write, so an adult selection is still restored
            // and only the history is kept clean; an empty katAdi never matches.
            if (yetiskin(katAdi)) {
                // Yetişkin kanallar geçmişte tutulmaz.
                gecmistenSil(act, kanal.getId().toString());
                return;
            }
            // History is recorded only in live mode; other modes keep just the last selection.
            if ("live".equals(mod)) gecmiseEkle(act, mKat, katAdi, kanal);
        } catch (Throwable ignored) {
        }
    }

    // ---- Son izlenen kanallar ----

    private static JSONArray liste(Context c) {
        /* Bozuk kayıt tüm geçmişi okunamaz yapmasın. */
        try {
            // The history is stored as a JSON array string, and a missing key parses to an empty
            // array.
            return new JSONArray(c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LISTE, "[]"));
        } catch (Throwable ignored) {
            return new JSONArray();
        }
    }

    static boolean yetiskin(String metin) {
        // find() lets the pattern match anywhere in the text; a null name is never treated as
        // adult.
        return metin != null && YETISKIN.matcher(metin).find();
    }

    /**
     * Case-insensitive, and "18+" or "+18" may have spaces around the plus; for example "Adult 18
     * +" matches.
     */
    private static final Pattern YETISKIN = Pattern.compile(
            "xxx|18\\s*\\+|\\+\\s*18|adult|yeti[sş]kin|erotik|porn", Pattern.CASE_INSENSITIVE);

    private static void gecmistenSil(Context c, String id) {
        try {
            JSONArray kaynak = liste(c);
            JSONArray sonuc = new JSONArray();
            for (int i = 0; i < kaynak.length(); i++) {
                JSONObject e = kaynak.optJSONObject(i);
                // Non-object elements are dropped as well, so a removal also discards malformed
                // entries.
                if (e == null || id.equals(e.optString("id"))) continue;
                sonuc.put(e);
            }
            // Writes only when the length changed, which can also be caused by dropped malformed
            // elements.
            if (sonuc.length() != kaynak.length())
                c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LISTE, sonuc.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    private static void gecmiseEkle(Context c, String kat, String katAdi, LiveChannel kanal) {
        try {
            String id = kanal.getId().toString();
            JSONObject e = new JSONObject();
            e.put("id", id);
            e.put("kat", kat);
            e.put("katAd", katAdi == null ? "" : katAdi);
            e.put("ad", kanal.getName() == null ? "" : kanal.getName());
            e.put("kapak", kanal.getLogo() != null ? kanal.getLogo() : "");
            e.put("zaman", System.currentTimeMillis());
            // Entries that end up without "kopya" are filled in later by kopyaTamamla.
            e.put("kopya", Duzen.kopya(kanal));
            // Yeni kayıt başa gelir; aynı kanalın eski kaydı atılır.
            JSONArray kaynak = liste(c), sonuc = new JSONArray();
            // The new entry goes first, then older entries in order until the cap is reached. With
            // 20 distinct stored entries A to T, adding U gives U, A to S and drops T; re-adding C
            // moves C to the front and keeps the other 19.
            sonuc.put(e);
            for (int i = 0; i < kaynak.length() && sonuc.length() < EN_FAZLA; i++) {
                JSONObject old = kaynak.optJSONObject(i);
                if (old != null && !id.equals(old.optString("id"))) sonuc.put(old);
            }
            // The whole array is rewritten on every add.
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LISTE, sonuc.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first entry with this id, or null; gecmiseEkle keeps ids unique, so normally at
     * most one exists.
     */
    private static JSONObject kayit(Context c, String id) {
        JSONArray a = liste(c);
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            if (e != null && id.equals(e.optString("id"))) return e;
        }
        return null;
    }

    /**
     * Skips entries with empty ids or adult category names; unlike sonKanallar, it keeps entries
     * whose id is not numeric.
     */
    static List<JSONObject> gecmis(Context c) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = liste(c);
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            if (e != null && e.optString("id").length() > 0 && !yetiskin(e.optString("katAd"))) out.add(e);
        }
        return out;
    }

    /** Kopyası olmayan geçmiş kayıtlarına, gelen kanal listesinden kopya ekler. */
    static void kopyaTamamla(Context c, List<LiveChannel> gelen) {
        try {
            JSONArray liste = liste(c);
            // Maps each id lacking "kopya" to its index in this parsed array; a duplicate id keeps
            // the last index.
            Map<String, Integer> indeksler = new HashMap<>();
            for (int i = 0; i < liste.length(); i++) {
                JSONObject e = liste.optJSONObject(i);
                if (e != null && !e.has("kopya"))
                    indeksler.put(e.optString("id"), i);
            }
            // Nothing is missing, so no write happens.
            if (indeksler.isEmpty()) return;
            boolean eklendi = false;
            // A null gelen throws here and the exception is swallowed; puts modify the parsed
            // array in place before it is saved.
            for (LiveChannel k : gelen) {
                if (k == null || k.getId() == null) continue;
                Integer i = indeksler.get(k.getId().toString());
                if (i == null) continue;
                // If a channel appears twice in gelen, the later one's value wins.
                liste.optJSONObject(i).put("kopya", Duzen.kopya(k));
                eklendi = true;
            }
            if (eklendi) c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LISTE, liste.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    /** "Son kanallar" satırının öğelerini hazırlar. */
    public static List sonKanallar(Context c) {
        // Holds MediaItem rows; ref holds the matching JSON entries at the same indexes.
        List out = new ArrayList();
        List<JSONObject> ref = new ArrayList<>();
        StringBuilder imza = new StringBuilder();
        try {
            JSONArray kaynak = liste(c);
            for (int i = 0; i < kaynak.length(); i++) {
                JSONObject e = kaynak.optJSONObject(i);
                // Adult entries and ids that do not parse as int are skipped in both lists, which
                // keeps out and ref aligned for anaTik.
                if (e == null || yetiskin(e.optString("katAd"))) continue;
                int no;
                try {
                    no = Integer.parseInt(e.optString("id"));
                } catch (Throwable ignored) {
                    continue;
                }
                String ad = e.optString("ad");
                // The number is the position in the stored array, not in the row, so skipped
                // entries leave gaps: if entry 2 is skipped, the row shows 1, 3, and so on.
                int numara = i + 1;
                MediaItem m = new MediaItem(0, numara, ad, no, e.optString("kapak"), "", "", "", "", "", "", "", 0.0, "", "", "");
                out.add(m);
                ref.add(e);
                // Listenin değişip değişmediğini anlamak için imza.
                imza.append(no).append('|').append(ad).append('|').append(e.optString("kapak")).append(';');
            }
        } catch (Throwable ignored) {
        }
        // Replaced even after a partial failure, so anaTik always sees the most recent row
        // contents.
        sonListe = ref;
        String imzaS = imza.toString();
        // The first call always reports a change; an identical signature means the row looks the
        // same.
        degistiMi = sonImza == null || !sonImza.equals(imzaS);
        sonImza = imzaS;
        return out;
    }

    /** Satırda gösterilen kayıtlar, satırdaki sırayla. */
    private static List<JSONObject> sonListe = new ArrayList<>();
    private static String sonImza = null;
    private static boolean degistiMi = false;

    /** Oturumun liste durumunu temizler. */
    static void sifirla() {
        sonListe = new ArrayList<>();
        sonImza = null;
        degistiMi = true;
    }

    /** Son {@link #sonKanallar} çağrısında liste değiştiyse bir kez true döner. */
    public static boolean degisti() {
        // Read and clear, so a change is reported only once.
        boolean s = degistiMi;
        degistiMi = false;
        return s;
    }

    /** Satırı ve başlığını liste doluysa gösterir, boşsa gizler; görünürse satırı döndürür. */
    public static View satirGorunur(Activity act, List liste) {
        try {
            // View ids are looked up by name at runtime; a layout without the row returns null.
            View rv = bul(act, "rv_son_kanallar"), tw = bul(act, "rv_son_kanallar_textview");
            if (rv == null) return null;
            // Visible only when the list has items; a null list hides the row.
            boolean dolu = liste != null && !liste.isEmpty();
            rv.setVisibility(dolu ? View.VISIBLE : View.GONE);
            if (tw != null) tw.setVisibility(dolu ? View.VISIBLE : View.GONE);
            return dolu ? rv : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * "Son kanallar" satırındaki bir tıklamayı işler: seçilen kanalı geri yüklenecek kanal olarak
     * kaydedip etkinliğin canlı TV açma yöntemini çağırır. Tıklama satıra aitse true döner.
     */
    public static boolean anaTik(Activity act, View tiklanan, int pozisyon) {
        try {
            View rv = bul(act, "rv_son_kanallar");
            // Only clicks on views nested inside the row count; icinde starts from the parent, so
            // the row itself is not matched.
            if (rv != null && tiklanan != null && icinde(rv, tiklanan)) {
                // pozisyon indexes the snapshot from the last sonKanallar call; an out-of-range
                // position still returns true, so the click is consumed with no action.
                if (pozisyon >= 0 && pozisyon < sonListe.size()) {
                    JSONObject e = sonListe.get(pozisyon);
                    // Always writes the live-mode keys with kat set to KAT, so the next
                    // baslat/katIndeks on the live screen selects the recent row and falls back to
                    // the real category.
                    act.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit()
                            .putString(k("live", "kat"), KAT)
                            .putString(k("live", "kat2"), e.optString("kat"))
                            .putString(k("live", "id"), e.optString("id"))
                            .apply();
                    // getDeclaredMethod finds only methods declared on the Activity's own class;
                    // if it is absent, the exception is swallowed and false is returned, although
                    // the preferences were already written.
                    Method m = act.getClass().getDeclaredMethod("lilLiveHasClicked");
                    m.setAccessible(true);
                    m.invoke(act);
                }
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static View bul(Activity act, String ad) {
        // getIdentifier returns 0 for an unknown name, which maps to null here.
        int id = act.getResources().getIdentifier(ad, "id", act.getPackageName());
        return id == 0 ? null : act.findViewById(id);
    }

    private static boolean icinde(View ust, View cocuk) {
        // Walks from the child's parent up to the root.
        for (ViewParent p = cocuk.getParent(); p != null; p = p.getParent())
            if (p == ust) return true;
        return false;
    }
}
