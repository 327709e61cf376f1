/*
 * Rewrites the live TV screen's category and channel lists to match a layout that the user edits
 * with long presses or the Menu key, and stores that layout as one JSON document in
 * SharedPreferences. The activity passes raw lists to kategoriler and kanallar. These keep the raw
 * list in the per-activity Durum, apply hidden sets, renames, user categories, memberships and
 * saved orders, and return the list to display. Every edit is a read-modify-write: oku loads the
 * document, the action changes it, yaz saves it, and kategorileriYenile or kanallariYenile rebuild
 * from the stored raw list and push the result into the activity's adapters. The activity's fields
 * and methods are reached by reflection, by name, and errors are swallowed so the unedited list
 * can still appear.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.britetro.mydreamtv.activities.LiveActivity;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.Channel;
import com.britetro.mydreamtv.model.LiveChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Revize" : Canlı TV listesini düzenlenebilir yapar.
 *  - Uzun Kanal: taşı / favori / yayın akışı / ses dili / kategoriye ekle / sil
 *  - Uzun Kategori: kilit / taşı / özel kategori oluştur / yeniden adlandır / sil / gizlenenleri geri getir
 *  - Özel (benim) kategori: kanal ekle/çıkar, kategoriyi tamamen kaldır
 *  - Son İzlenenler: kanal listede olmasa da kopyadan çözümlenir
 *
 * Her şey try/catch ile sarılı: bir hata kanal listesinin gösterilmesini engellemesin.
 */
public final class Duzen {

    /**
     * Every member is static, so the private constructor keeps instances from being created.
     */
    private Duzen() {
    }

    // ---------------------------------------------------------------- durum
    private static final java.util.WeakHashMap<Activity, Durum> DURUM = new java.util.WeakHashMap<>();
    // sid -> en son görülen kanal nesnesi
    private static final Map<String, LiveChannel> TAZE = new HashMap<>();
    /**
     * Process-wide, not per activity. Once katSecildi sets it to 1, the stored hint counter is
     * never read again until the process restarts, so the hint can appear at most once per
     * process.
     */
    private static int ipucuSayac = 0;

    /**
     * State is per activity instance. A new instance, for example after recreation, starts with
     * fresh state. The state holds the activity's views, which keep its weak key reachable, so
     * destroyed activities are dropped when a new state is made.
     */
    private static Durum durum(Activity a) {
        // Lookup by identity of the activity instance. On a miss, entries for destroyed activities
        // are pruned before the new state is inserted, so the map does not grow with every
        // recreation.
        Durum d = DURUM.get(a);
        if (d == null) {
            // The removal goes through the iterator, which avoids a
            // ConcurrentModificationException while the key set is being walked.
            for (java.util.Iterator<Activity> i = DURUM.keySet().iterator(); i.hasNext(); )
                if (i.next().isDestroyed()) i.remove();
            d = new Durum();
            DURUM.put(a, d);
        }
        return d;
    }

    /**
     * Only the language part of the default locale is compared, so any "tr" locale, whatever its
     * country, counts as Turkish.
     */
    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /**
     * The Turkish text is returned for a "tr" default locale and the English argument otherwise.
     * Both strings are built by the caller before the choice is made.
     */
    private static String t(String tr, String en) {
        return !tr() ? en : tr;
    }

    // ------------------------------------------------ dosyada birden çok yerde geçen sabitler
    private static final String PREFS = "myhero_duzen";
    /**
     * Ids with this prefix mark categories the user created. kanallar and kanalDonustur take their
     * channels from the "uye" membership map instead of filtering the raw list by category id.
     */
    private static final String OZEL_ONEK = "mh_"; // kullanıcının eklediği kategorilerin id öneki

    /**
     * Public so that callers can compare a selected category id against it, as tumuAc does.
     */
    public static final String TUMU = "ms_tum"; // "Tümü" sanal kategorisi (yalnız canlı TV görünümü)

    // ------------------------------------------------------------------ JSON yardımcıları
    private static String mod(Activity a) {
        // The intent's "id" extra separates layouts for different lists. The document key is "d_"
        // plus this value and the raw snapshot key is "h_" plus it. A missing intent, a missing
        // extra, an empty extra or any exception all give "live", which also turns on the
        // live-only extras in katDonustur and kanalDonustur.
        try {
            String id = a.getIntent() == null ? null : a.getIntent().getStringExtra("id");
            return (id == null || id.length() == 0) ? "live" : id;
        } catch (Throwable e) {
            return "live";
        }
    }

    /**
     * Always returns a non-null object. Missing preferences give "{}", and unparsable JSON also
     * falls back to an empty object, so the next yaz replaces the bad value.
     */
    private static JSONObject oku(Activity a) {
        try {
            String s = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("d_" + mod(a), "{}");
            return new JSONObject(s);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    /**
     * The whole document is replaced on each write, and apply() saves asynchronously. Every edit
     * therefore calls oku first, changes the fresh copy and passes it back here.
     */
    private static void yaz(Activity a, JSONObject o) {
        try {
            a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("d_" + mod(a), o.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Get-or-create. A missing child is created and attached to the parent immediately, so changes
     * made to the returned object are part of the parent when it is written.
     */
    private static JSONObject nesne(JSONObject parent, String adi) {
        JSONObject o = parent.optJSONObject(adi);
        if (o == null) {
            o = new JSONObject();
            try {
                parent.put(adi, o);
            } catch (Throwable ignored) {
            }
        }
        return o;
    }

    /**
     * Same get-or-create rule as nesne, for arrays. A name that currently holds a non-array value
     * is replaced by an empty array.
     */
    private static JSONArray dizi(JSONObject parent, String adi) {
        JSONArray d = parent.optJSONArray(adi);
        if (d == null) {
            d = new JSONArray();
            try {
                parent.put(adi, d);
            } catch (Throwable ignored) {
            }
        }
        return d;
    }

    /**
     * Converts a JSON array to a new list of strings. A null array gives an empty list, and
     * entries read as null by optString are skipped.
     */
    private static List<String> liste(JSONArray d) {
        List<String> out = new ArrayList<>();
        if (d != null) {
            for (int i = 0; i < d.length(); i++) {
                String s = d.optString(i, null);
                if (s != null) out.add(s);
            }
        }
        return out;
    }

    /**
     * Builds a fresh JSON array in list order, used to overwrite a stored order or hidden list as
     * a whole.
     */
    private static JSONArray dizi(List<String> ids) {
        JSONArray d = new JSONArray();
        for (String s : ids) d.put(s);
        return d;
    }

    /**
     * Keeps the array duplicate-free with a linear scan: an id that is already present is not
     * appended again.
     */
    private static void ekle(JSONArray d, String id) {
        for (int i = 0; i < d.length(); i++) if (id.equals(d.optString(i))) return;
        d.put(id);
    }

    /** Bir dizi alanından verilen öğeyi çıkarır (yeni dizi yazılır). */
    private static void cikar(JSONObject parent, String adi, String id) {
        // Every occurrence of id is dropped, not only the first. A missing array is left missing
        // rather than created empty.
        try {
            JSONArray d = parent.optJSONArray(adi);
            if (d == null) return;
            JSONArray n = new JSONArray();
            for (int i = 0; i < d.length(); i++) if (!id.equals(d.optString(i))) n.put(d.opt(i));
            parent.put(adi, n);
        } catch (Throwable ignored) {
        }
    }

    // --------------------------------------------------------------- kanal anahtarı + kopya
    private static String sid(LiveChannel c) {
        // The stream id as a string is the single channel key used by TAZE and by the "uye",
        // "gizli", "sira" and "kopya" parts of the document. It is null when the channel or its
        // stream id is null.
        try {
            return c == null || c.getStreamId() == null ? null : c.getStreamId().toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /** LiveChannel'ı kendi kendine yeten JSON'a paketler. */
    static JSONObject kopya(LiveChannel c) {
        // Android's JSONObject.put removes the key when the value is null, so null getters leave
        // their key absent, and tamsayi and metin later read that back as null. If a put throws,
        // the fields already written are kept and the rest are skipped.
        JSONObject j = new JSONObject();
        try {
            j.put("id", c.getId());
            j.put("num", c.getNum());
            j.put("ad", c.getName());
            j.put("tip", c.getStreamType());
            j.put("sid", c.getStreamId());
            j.put("ikon", c.getStreamIcon());
            j.put("epg", c.getEpgChannelId());
            j.put("eklendi", c.getAdded());
            j.put("kat", c.getCategoryId());
            j.put("csid", c.getCustomSid());
            j.put("arsiv", c.getTvArchive());
            j.put("kaynak", c.getDirectSource());
            j.put("arsivSure", c.getTvArchiveDuration());
        } catch (Throwable ignored) {
        }
        return j;
    }

    /**
     * Returns null for an absent key or a JSON null. getInt also accepts numeric strings, and any
     * other type yields null instead of an exception.
     */
    private static Integer tamsayi(JSONObject j, String k) {
        if (j.isNull(k) || !j.has(k)) return null;
        try {
            return j.getInt(k);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns null for an absent key or a JSON null value, and the stored text otherwise.
     */
    private static String metin(JSONObject j, String k) {
        return j.isNull(k) ? null : j.optString(k, null);
    }

    /** Kopyadan kanal üretir: kanal artık yüklenmiş listelerde yokken de çözümlenir. */
    private static LiveChannel kopyadan(JSONObject j) {
        try {
            // Without a stream id no channel can be rebuilt, because every lookup keys on it. A
            // missing "id" becomes 0, and the other fields are passed through even when null.
            Integer sid = tamsayi(j, "sid");
            if (sid == null) return null;
            Integer id = tamsayi(j, "id");
            Integer arsivSn = tamsayi(j, "arsivSure");
            return new Channel(id == null ? 0 : id, tamsayi(j, "num"), metin(j, "ad"), metin(j, "tip"),
                    sid, metin(j, "ikon"), metin(j, "epg"), metin(j, "eklendi"), metin(j, "kat"),
                    metin(j, "csid"), tamsayi(j, "arsiv"), metin(j, "kaynak"), arsivSn, 0, 0);
        } catch (Throwable t) {
            return null;
        }
    }

    // ----------------------------------------------------------- Activity üyelerine yansıma erişimi
    private static Field alanBul(Class<?> cls, String ad) throws NoSuchFieldException {
        // getDeclaredField sees only one class, so the search climbs the superclass chain. Fields
        // declared on a parent of the runtime activity class are therefore found too. The field is
        // made accessible before it is returned.
        Class<?> c = cls;
        while (c != null) {
            try {
                Field f = c.getDeclaredField(ad);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(ad);
    }

    /**
     * Any failure, such as a missing field or an access error, gives null. The adapter and view
     * getters below turn that into null through their instanceof checks.
     */
    private static Object al(Activity a, String ad) {
        try {
            return alanBul(a.getClass(), ad).get(a);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * -1 on any failure. Every caller range-checks the value, so an unreadable index is treated as
     * "nothing selected".
     */
    private static int tam(Activity a, String ad) {
        try {
            return alanBul(a.getClass(), ad).getInt(a);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * A missing field or a wrong type makes this a silent no-op.
     */
    private static void koy(Activity a, String ad, int v) {
        try {
            alanBul(a.getClass(), ad).setInt(a, v);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getDeclaredMethod looks only at the runtime class itself, and the parameter type must match
     * exactly, for example int.class and not Integer.class. Any exception is swallowed, including
     * one thrown by the invoked method.
     */
    private static void cagir(Activity a, String ad, Class<?> tur, Object o) {
        try {
            Method m = a.getClass().getDeclaredMethod(ad, tur);
            m.setAccessible(true);
            m.invoke(a, o);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null when the field is missing or holds something other than a LiveAdapter, so callers check
     * for null before using it.
     */
    private static LiveAdapter kanalAdaptor(Activity a) {
        Object o = al(a, "channelAdapter");
        return o instanceof LiveAdapter ? (LiveAdapter) o : null;
    }

    private static CategoryAdapter katAdaptor(Activity a) {
        Object o = al(a, "categoryAdapter");
        return o instanceof CategoryAdapter ? (CategoryAdapter) o : null;
    }

    private static ListView kanalRV(Activity a) {
        Object o = al(a, "channelsRV");
        return o instanceof ListView ? (ListView) o : null;
    }

    private static ListView katRV(Activity a) {
        Object o = al(a, "packagesRV");
        return o instanceof ListView ? (ListView) o : null;
    }

    /** Adaptördeki güncel kanal listesini okur. */
    private static List<LiveChannel> kanallarSimdi(LiveAdapter ad) {
        // Copies the adapter's current rows into a new list so they can be reordered without
        // touching the adapter until setChannels. Null rows are skipped.
        List<LiveChannel> r = new ArrayList<>();
        if (ad == null) return r;
        for (int i = 0; i < ad.getCount(); i++) {
            LiveChannel c = ad.getChannel(i);
            if (c != null) r.add(c);
        }
        return r;
    }

    /**
     * Same snapshot as kanallarSimdi, for the category adapter.
     */
    private static List<Category> kategorilerSimdi(CategoryAdapter ad) {
        List<Category> r = new ArrayList<>();
        if (ad == null) return r;
        for (int i = 0; i < ad.getCount(); i++) {
            Category c = ad.getCategory(i);
            if (c != null) r.add(c);
        }
        return r;
    }

    /**
     * The list is in the same order as the channels and can contain null for channels without a
     * stream id. kanalMenu compares two such lists with equals, so order and nulls both count.
     */
    private static List<String> kimlikler(List<LiveChannel> cs) {
        List<String> r = new ArrayList<>();
        for (LiveChannel c : cs) r.add(sid(c));
        return r;
    }

    // ============================================================ KATEGORİLER
    /** Aktif kategori id'si. */
    private static String aktifKat(Activity a) {
        // The id stored by katSecildi takes precedence. Only when nothing has been selected in
        // this activity state does the lookup fall back to the activity's categoryIndex field and
        // the category adapter.
        Durum d = durum(a);
        if (d.kat != null) return d.kat;
        try {
            CategoryAdapter ka = katAdaptor(a);
            int ks = tam(a, "categoryIndex");
            if (ka != null && ks >= 0 && ks < ka.getCount()) {
                Category c = ka.getCategory(ks);
                return c == null ? null : c.getId();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Seçilen kategoriyi kaydeder; ilk birkaç seferde düzenleme ipucunu gösterir. */
    public static void katSecildi(Activity a, String kat) {
        // The tip appears at most three times across app runs, counted under "ipucu", and at most
        // once per process. The flag is set before the counter check, so even after the third run
        // no further reads happen in this process.
        try {
            durum(a).kat = kat;
            if (ipucuSayac < 1) {
                SharedPreferences sp = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                int n = sp.getInt("ipucu", 0);
                ipucuSayac = 1;
                if (n < 3) {
                    sp.edit().putInt("ipucu", n + 1).apply();
                    Mesaj.goster(a, t("İpucu: listeyi düzenlemek için kanala ya da kategoriye uzun basın (kumandada Menü tuşu).",
                            Dil.en("Tip: long-press a channel or category (or the Menu key) to edit the list.")), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // ---------------------------------------------------------------- çekirdek giriş noktası
    /** Ham kategori listesini kullanıcının düzenine göre sunuma çevirir. */
    public static List kategoriler(Activity act, List ham) {
        // Entry point for categories. A null input passes through as null, and on any failure the
        // raw list is returned unchanged so the screen still fills.
        if (ham == null) return null;
        try {
            Durum d = durum(act);
            d.hamKat = ham;
            hamSakla(act, ham);
            return katDonustur(act, ham);
        } catch (Throwable t) {
            return ham;
        }
    }

    /** Ham kategori listesini (id/ad/tip) SharedPreferences'e yazar; yalnız değiştiğinde yazar. */
    private static void hamSakla(Activity a, List ham) {
        // Saves [id, name, type] triples under "h_" plus the list name. katAyarListe builds the
        // settings screen from this snapshot when no live list is loaded. Non-Category items and
        // null ids are skipped.
        try {
            JSONArray sa = new JSONArray();
            for (Object o : ham) {
                if (!(o instanceof Category)) continue;
                Category k = (Category) o;
                if (k.getId() == null) continue;
                JSONArray g = new JSONArray();
                g.put(k.getId());
                g.put(k.getName() == null ? "" : k.getName());
                g.put(k.getType() == null ? "" : k.getType());
                sa.put(g);
            }
            // An empty result keeps the previous snapshot instead of erasing it with an empty
            // list.
            if (sa.length() == 0) return;
            SharedPreferences sp = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String yeni = sa.toString();
            String anahtar = "h_" + mod(a);
            // Writes only when the serialized text differs, so loading an unchanged list does not
            // touch preferences.
            if (!yeni.equals(sp.getString(anahtar, null))) sp.edit().putString(anahtar, yeni).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds the shown category list in four passes: raw categories minus hidden ones with
     * renames, then user categories, then the virtual "All" and "Recently Watched" entries in live
     * mode, then the saved order from "katSira".
     */
    private static List<Category> katDonustur(Activity a, List ham) {
        JSONObject o = oku(a);
        Set<String> gizli = new HashSet<>(liste(o.optJSONArray("katGizli")));
        JSONObject adlar = o.optJSONObject("katAd");

        // 1) ham listeyi geçir: gizli at, yeniden adlandır, son görülen tipi hatırla
        List<Category> cat = new ArrayList<>();
        // Synthetic categories reuse the type of the last raw category whose id is not "-1", or
        // "live" when there is none. Hidden categories also update it, because the type is read
        // before the hidden check.
        String lastTip = "live";
        for (Object co : ham) {
            if (!(co instanceof Category)) continue;
            Category c = (Category) co;
            String id = c.getId();
            if (id != null && !"-1".equals(id) && c.getType() != null) lastTip = c.getType();
            if (id != null && gizli.contains(id)) continue; // silinmiş kategori
            String yeni = adlar == null || id == null ? null : adlar.optString(id, null);
            // A rename builds a new Category, so the raw list kept in Durum keeps its original
            // names for later rebuilds.
            Category nc = (yeni != null && yeni.length() != 0) ? new Category(id, yeni, c.getType()) : c;
            cat.add(nc);
        }
        // 2) kullanıcının eklediği kendi kategorileri
        JSONArray oz = o.optJSONArray("ozel");
        if (oz != null) {
            for (int i = 0; i < oz.length(); i++) {
                JSONObject x = oz.optJSONObject(i);
                if (x == null) continue;
                String id = x.optString("id");
                // User entries with an empty id, and user categories the user hid, are left out.
                if (id.length() == 0 || gizli.contains(id)) continue;
                cat.add(new Category(id, x.optString("ad", "?"), lastTip));
            }
        }
        // 3) genel kategori sırası
        List<String> sira = liste(o.optJSONArray("katSira"));

        // Only the "live" list gets the virtual categories.
        if ("live".equals(mod(a))) { // yalnız canlı TV: "Tümü" + "Son İzlenenler"
            Set<String> gorunur = new HashSet<>();
            // The visible set excludes "-1" and user categories and contains only ids still
            // present after hiding. tumuSuz uses it to drop channels whose source category is
            // hidden.
            for (Category c : cat) {
                if (c.getId() != null && !"-1".equals(c.getId()) && !c.getId().startsWith(OZEL_ONEK))
                    gorunur.add(c.getId());
            }
            durum(a).gorunurKat = gorunur; // tumuSuz: tamamen gizlenmiş kategoriden akan kanalı da eler
            // "All" appears only when it is not itself hidden and at least one real category is
            // visible.
            if (!gizli.contains(Duzen.TUMU) && !gorunur.isEmpty())
                cat.add(new Category(TUMU, t("Tümü", Dil.en("All")), lastTip));
        }
        List<Category> son = sirala(cat, sira, new Kimlik<Category>() {
            @Override
            public String al(Category c) {
                return c.getId();
            }
        });
        // elle sıralanmamışsa "Tümü", "-1" kategorisinin hemen arkasına (yoksa başa) alınır
        if (!sira.contains(TUMU)) {
            int i = -1;
            for (int j = 0; j < son.size(); j++) if (TUMU.equals(son.get(j).getId())) {
                i = j;
                break;
            }
            if (i >= 0) {
                son = new ArrayList<>(son);
                Category tumu = son.remove(i);
                int h = -1;
                for (int j = 0; j < son.size(); j++) if ("-1".equals(son.get(j).getId())) {
                    h = j;
                    break;
                }
                son.add(h + 1, tumu);
            }
        }
        // "Son İzlenenler": elle sıralanmışsa o sıraya, yoksa "-1" kategorisinin hemen arkasına (yoksa başa) eklenir
        try {
            // "Recently Watched" is offered only in live mode, only when it is not hidden and only
            // when the history resolves to at least one channel. sonCoz is run here just for that
            // emptiness test.
            if ("live".equals(mod(a)) && !gizli.contains(TUMU_SON) && !sonCoz(a).isEmpty()) {
                boolean zatenVar = false;
                for (Category c : son) if (TUMU_SON.equals(c.getId())) {
                    zatenVar = true;
                    break;
                }
                if (!zatenVar) {
                    Category sonIzlenenler = new Category(TUMU_SON, t("Son İzlenenler", Dil.en("Recently Watched")), lastTip);
                    int h = -1;
                    for (int j = 0; j < son.size(); j++) if ("-1".equals(son.get(j).getId())) {
                        h = j;
                        break;
                    }
                    // With a saved position, the list is sorted again from cat, which already
                    // holds "All", plus the new entry. Otherwise the entry goes right after "-1",
                    // or to the front.
                    if (sira.contains(TUMU_SON)) {
                        List<Category> n = new ArrayList<>(cat);
                        n.add(sonIzlenenler);
                        son = sirala(n, sira, new Kimlik<Category>() {
                            @Override
                            public String al(Category c) {
                                return c.getId();
                            }
                        });
                    } else {
                        son = new ArrayList<>(son);
                        son.add(h + 1, sonIzlenenler);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return son;
    }

    /**
     * Declared after its first use. This is legal for a static field referenced inside a method
     * body.
     */
    private static final String TUMU_SON = "ms_son"; // "Son İzlenenler" sanal kategori id'si

    /**
     * History entries from SonKanal.gecmis are resolved in history order. The live object last
     * seen in TAZE is preferred, the stored "kopya" snapshot is the fallback, and entries that
     * resolve to neither are dropped.
     */
    private static List<LiveChannel> sonCoz(Activity a) {
        List<LiveChannel> r = new ArrayList<>();
        for (JSONObject j : SonKanal.gecmis(a)) {
            LiveChannel c = TAZE.get(j.optString("id"));
            if (c == null && j.optJSONObject("kopya") != null) c = kopyadan(j.optJSONObject("kopya"));
            if (c != null) r.add(c);
        }
        return r;
    }

    /** Sırası kayıtlı öğeler o sırayla başa, kalanlar eski sıralarıyla arkaya gelir. */
    private static <T> List<T> sirala(List<T> liste, List<String> sira, final Kimlik<T> k) {
        // An empty order returns the same list instance. For duplicate ids in the order, the first
        // position wins. Example: items [A,B,C,D] with order [C,X,A] give positions C=0, X=1, A=2.
        // Known items [A,C] sort to [C,A], the rest [B,D] keep their order, and the result is
        // [C,A,B,D]. The subtraction comparator cannot overflow because positions are list
        // indices.
        if (sira.isEmpty()) return liste;
        final Map<String, Integer> yer = new HashMap<>();
        for (int i = 0; i < sira.size(); i++) {
            if (!yer.containsKey(sira.get(i))) yer.put(sira.get(i), i);
        }
        List<T> bilinen = new ArrayList<>();
        List<T> kalan = new ArrayList<>();
        for (T o : liste) {
            String s = k.al(o);
            if (s != null && yer.containsKey(s)) bilinen.add(o);
            else kalan.add(o);
        }
        Collections.sort(bilinen, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return yer.get(k.al(o1)) - yer.get(k.al(o2));
            }
        });
        bilinen.addAll(kalan);
        return bilinen;
    }

    // ============================================================ KANALLAR
    /** Ham kanal listesini aktif kategoriye göre süzer ve kullanıcının düzenini uygular. */
    public static List kanallar(Activity a, List ham) {
        // Entry point for channels. A null input passes through, and any failure returns the raw
        // list.
        if (ham == null) return null;
        try {
            Durum d = durum(a);
            String kat = aktifKat(a);
            // "All" keeps the full raw list and only refreshes favourite and lock flags from the
            // database. Real provider categories are cut down to their own channels. "-1",
            // "Recently Watched" and user categories keep the raw list, because kanalDonustur
            // replaces or re-filters them.
            if (TUMU.equals(kat)) {
                bayrakDuzelt(a, ham);
            } else if (kat != null && !"-1".equals(kat) && !TUMU_SON.equals(kat) && !kat.startsWith(OZEL_ONEK)) {
                ham = katSuz(ham, kat);
            }
            // The filtered raw list and its category are kept so edits and search can rebuild
            // without the activity supplying the list again.
            d.hamKanal = ham;
            d.hamKanalKat = kat;
            List<LiveChannel> r = kanalDonustur(a, ham, kat);
            // The produced id order is remembered. kanalMenu uses it to tell whether the adapter
            // still shows this list before it offers move or delete.
            d.sonUretilen = kimlikler(r);
            return r;
        } catch (Throwable t) {
            return ham;
        }
    }

    private static List<LiveChannel> kanalDonustur(Activity a, List ham, String kat) {
        JSONObject o = oku(a);
        List<LiveChannel> r = new ArrayList<>();
        // Every channel that passes through updates TAZE, so user categories and history resolve
        // to the latest object instead of an old snapshot.
        for (Object x : ham) {
            if (x instanceof LiveChannel) {
                LiveChannel c = (LiveChannel) x;
                r.add(c);
                String s = sid(c);
                if (s != null) TAZE.put(s, c);
            }
        }
        // The history's snapshots are completed in live mode only.
        if ("live".equals(mod(a))) SonKanal.kopyaTamamla(a, r);
        // Snapshots of user-category members are refreshed from the live objects before any
        // filtering, while the full list is still at hand.
        tazeKopyala(a, o, r);
        // With no known category, the raw order is returned with no hiding or ordering.
        if (kat == null) return r;
        JSONObject uye = o.optJSONObject("uye");
        if (TUMU_SON.equals(kat)) {
            r = sonCoz(a);
        } else if (TUMU.equals(kat)) {
            r = tumuSuz(a, r);
        } else if (kat.startsWith(OZEL_ONEK)) {
            r = new ArrayList<>();
            JSONObject kp = o.optJSONObject("kopya");
            for (String s : liste(uye == null ? null : uye.optJSONArray(kat))) {
                LiveChannel c = TAZE.get(s);
                if (c == null && kp != null) {
                    JSONObject j = kp.optJSONObject(s);
                    if (j != null) c = kopyadan(j);
                }
                if (c != null) r.add(c);
            }
        }
        // Hidden sids and the saved order are both keyed by the current category id. Deleting a
        // channel in one category does not hide it in another.
        JSONObject gz = o.optJSONObject("gizli");
        Set<String> gizli = new HashSet<>(liste(gz == null ? null : gz.optJSONArray(kat)));
        if (!gizli.isEmpty()) {
            List<LiveChannel> n = new ArrayList<>();
            for (LiveChannel c : r) if (!gizli.contains(sid(c))) n.add(c);
            r = n;
        }
        JSONObject sr = o.optJSONObject("sira");
        return sirala(r, liste(sr == null ? null : sr.optJSONArray(kat)), new Kimlik<LiveChannel>() {
            @Override
            public String al(LiveChannel c) {
                return sid(c);
            }
        });
    }

    /** "Tümü" seçildiyse arama kutusunu gösterir, sorguyu temizler ve liste gözlemcisini bir kez kaydeder. */
    public static boolean tumuAc(Activity a, String kat) {
        // Returns true only for "All", and the caller can rely on that even when the reflective
        // setup fails. The search box is shown for "All" and hidden for every other category.
        boolean tumu = TUMU.equals(kat);
        try {
            aramaGoster(a, tumu);
        } catch (Throwable ignored) {
        }
        if (!tumu) return false;
        try {
            // The search query is reset every time "All" is opened, so the previous filter in the
            // view model does not carry over.
            Object o = al(a, "channelViewModel");
            o.getClass().getMethod("setSearchQuery", String.class).invoke(o, "");
            Durum d = durum(a);
            // The observer is registered once per activity state. A repeated registration would
            // make the same results arrive more than once.
            if (!d.tumuGozlem) {
                Object veri = o.getClass().getMethod("getSearchResults").invoke(o);
                // The first declared constructor of the activity's nested observer class is used,
                // with the activity passed as its enclosing instance.
                Constructor<?> yapici = Class.forName("com.britetro.mydreamtv.activities.LiveActivity$ChannelListObserver")
                        .getDeclaredConstructors()[0];
                yapici.setAccessible(true);
                Object gozlemci = yapici.newInstance(a);
                // The observe method is found by name and by checking the two parameter types at
                // runtime against the activity and the observer. The flag is set only when
                // registration actually happened, so a failed attempt is retried the next time
                // "All" opens.
                for (Method m : veri.getClass().getMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (m.getName().equals("observe") && p.length == 2 && p[0].isInstance(a) && p[1].isInstance(gozlemci)) {
                        m.invoke(veri, a, gozlemci);
                        d.tumuGozlem = true;
                        return true;
                    }
                }
                return true;
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /** "Tümü" listesi: radyoları, gizli kategorileri, silinen kanalları ve sorguya uymayanları eler. */
    private static List<LiveChannel> tumuSuz(Activity a, List<LiveChannel> kanallar) {
        // Filters the full list for "All". A channel is dropped if it is a radio stream, if its
        // category is unknown or not visible while the visible set exists, if it is hidden inside
        // its own category, or if its name does not contain the search query.
        Durum d = durum(a);
        JSONObject gz = oku(a).optJSONObject("gizli");
        String q = norm(d.sorgu);
        List<LiveChannel> r = new ArrayList<>();
        for (LiveChannel c : kanallar) {
            String tip = c.getStreamType();
            String kat = c.getCategoryId();
            if ("radio_streams".equals(tip) || d.gorunurKat != null && (kat == null || !d.gorunurKat.contains(kat)))
                continue;
            // Deletions made inside a provider category also apply under "All", because they are
            // looked up by the channel's own category id.
            if (gz != null && kat != null) {
                JSONArray g = gz.optJSONArray(kat);
                if (g != null && liste(g).contains(sid(c))) continue;
            }
            // Both sides pass through norm, so matching ignores case and the Turkish diacritics
            // norm folds. An empty query keeps every channel.
            if (q.length() > 0 && !norm(c.getName()).contains(q)) continue;
            r.add(c);
        }
        return r;
    }

    /** Listede başka kategoriden kanal varsa yalnız verilen kategorinin kanallarını bırakır. */
    private static List katSuz(List ham, String kat) {
        // The first pass only checks whether any channel belongs to another category. If none
        // does, the same list instance comes back without copying. If a copy is made, it holds
        // only LiveChannel items of this category.
        for (Object o : ham) {
            if (o instanceof LiveChannel && !kat.equals(((LiveChannel) o).getCategoryId())) {
                List r = new ArrayList<>();
                for (Object x : ham) {
                    if (x instanceof LiveChannel && kat.equals(((LiveChannel) x).getCategoryId())) r.add(x);
                }
                return r;
            }
        }
        return ham;
    }

    /** Favori/kilit bayraklarını uygulamanın veritabanındaki (origin=1) ayarlardan tazeler. */
    private static void bayrakDuzelt(Activity a, List ham) {
        // Flags are read from the app database in read-only mode, from rows with origin=1. MAX per
        // entityId means any row with the flag set turns it on. The entity id is matched against
        // the stream id string.
        Map<String, int[]> bayrak = new HashMap<>();
        Cursor cc = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(a.getDatabasePath("xtreamplus_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cc = db.rawQuery("SELECT entityId, MAX(isFavorite), MAX(isLocked) FROM item_settings_table WHERE origin=1 GROUP BY entityId",
                    null);
            while (cc.moveToNext()) bayrak.put(cc.getString(0), new int[]{cc.getInt(1), cc.getInt(2)});
        } catch (Throwable ignored) {
        } finally {
            // Cursor and database are closed in finally even when the query fails part way. A
            // failure only leaves the map partly filled or empty.
            if (cc != null) {
                try {
                    cc.close();
                } catch (Throwable ignored) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // Flags are written onto the raw channel objects themselves. A channel with no row,
        // including every channel when the database could not be read, gets favourite 0 and lock
        // 0.
        for (Object o : ham) {
            if (!(o instanceof LiveChannel)) continue;
            LiveChannel c = (LiveChannel) o;
            int[] b = bayrak.get(sid(c));
            c.setFavorite(b == null || b[0] == 0 ? 0 : 1);
            c.setLocked(b == null || b[1] == 0 ? 0 : 1);
        }
    }

    /** Aramada karşılaştırma için Türkçe harfleri sadeleştirir ve küçültür. */
    private static String norm(String s) {
        // Null becomes "", so callers can test the result's length directly.
        if (s == null) return "";
        String k = s.replace('İ', 'i').replace('I', 'ı').toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder(k.length());
        for (char c : k.toCharArray()) {
            switch (c) {
                case 'ç':
                    b.append('c');
                    break;
                case 'ö':
                    b.append('o');
                    break;
                case 'ü':
                    b.append('u');
                    break;
                case 'ğ':
                    b.append('g');
                    break;
                case 'ı':
                    b.append('i');
                    break;
                case 'ş':
                    b.append('s');
                    break;
                default:
                    b.append(c);
            }
        }
        // Leading and trailing spaces are trimmed after folding, so a query of only spaces counts
        // as empty in tumuSuz.
        return b.toString().trim();
    }

    /** Kanal arama görünümünü ilk seferde bir metin kutusuyla değiştirir ve gösterir / gizler. */
    private static void aramaGoster(final Activity a, boolean goster) {
        // Created lazily. The layout's search view, looked up by its resource name, is swapped for
        // an EditText that takes over its id, layout params and position in the parent, so the
        // surrounding layout stays intact.
        final Durum d = durum(a);
        if (d.aramaKutu == null) {
            // A hide request before the box exists does nothing. Nothing is created just to be
            // hidden.
            if (!goster) return;
            int id = a.getResources().getIdentifier("channel_search_view", "id", a.getPackageName());
            View eski = id == 0 ? null : a.findViewById(id);
            // If the layout has no such view or it has no parent group, no box is built and later
            // show requests try again.
            if (eski == null || !(eski.getParent() instanceof ViewGroup)) return;
            ViewGroup ust = (ViewGroup) eski.getParent();
            final EditText et = new EditText(a);
            et.setId(id);
            et.setSingleLine(true);
            et.setHint(t("Kanal adı ara…", Dil.en("Search channel name…")));
            et.setTextColor(Color.WHITE);
            et.setHintTextColor(0xFFAAAAAA);
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            float dp = a.getResources().getDisplayMetrics().density;
            GradientDrawable z = new GradientDrawable();
            z.setColor(0x55000000);
            z.setCornerRadius(6 * dp);
            z.setStroke((int) dp, 0x66FFFFFF);
            et.setBackground(z);
            int yatay = (int) (12 * dp);
            int dikey = (int) (6 * dp);
            et.setPadding(yatay, dikey, yatay, dikey);
            et.setCompoundDrawablePadding((int) (8 * dp));
            try {
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
            } catch (Throwable ignored) {
            }
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            // Every edit stores the query in Durum. The list is rebuilt only while the displayed
            // channels belong to "All", which is the only view that filters by the query.
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable e) {
                    d.sorgu = e.toString();
                    if (TUMU.equals(d.hamKanalKat)) kanallariYenile(a, null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // Any editor action, such as the Search key, closes the keyboard and moves focus to
            // the first channel when the list has rows.
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int eylem, KeyEvent e) {
                    klavyeKapat(a, et);
                    ListView rv = kanalRV(a);
                    if (rv != null && rv.getCount() > 0) {
                        rv.requestFocus();
                        rv.setSelection(0);
                    }
                    return true;
                }
            });
            // D-pad down leaves the box for the channel list and consumes the key only when the
            // list has rows. Otherwise the default focus search handles it.
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int kod, KeyEvent e) {
                    if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
                    if (kod == KeyEvent.KEYCODE_DPAD_DOWN) {
                        klavyeKapat(a, et);
                        ListView rv = kanalRV(a);
                        if (rv != null && rv.getCount() > 0) {
                            rv.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The index is read before removeView, so the box is inserted where the old view sat.
            int yer = ust.indexOfChild(eski);
            et.setLayoutParams(eski.getLayoutParams());
            ust.removeView(eski);
            ust.addView(et, yer);
            d.aramaKutu = et;
        }
        // Hiding also dismisses the keyboard so it does not stay open over other categories.
        d.aramaKutu.setVisibility(goster ? View.VISIBLE : View.GONE);
        if (!goster) klavyeKapat(a, d.aramaKutu);
    }

    private static void klavyeKapat(Activity a, View v) {
        try {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Throwable ignored) {
        }
    }

    /** Kayıtlı kopyaları listedeki güncel kanal bilgileriyle tazeler; değişiklik varsa yazar. */
    private static void tazeKopyala(Activity a, JSONObject o, List<LiveChannel> r) {
        // Only sids that already have a snapshot are refreshed. The rule that a snapshot exists
        // only for channels added to a user category stays intact. Comparing the serialized text
        // means unchanged lists cause no write.
        try {
            JSONObject kp = o.optJSONObject("kopya");
            if (kp == null || kp.length() == 0) return;
            boolean degisti = false;
            for (LiveChannel c : r) {
                String s = sid(c);
                if (s != null && kp.has(s)) {
                    JSONObject yeni = kopya(c);
                    JSONObject eski = kp.optJSONObject(s);
                    if (!yeni.toString().equals(eski == null ? "" : eski.toString())) {
                        kp.put(s, yeni);
                        degisti = true;
                    }
                }
            }
            // The document written is the one kanalDonustur read at its start, with the refreshed
            // snapshots in place.
            if (degisti) yaz(a, o);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The list is rebuilt from the stored raw list while the playing channel's index is kept. The
     * selection is secSid when it is found, otherwise the previous selection, clamped to the list.
     * updateChannelCount receives a 1-based position of at least 1.
     */
    private static void kanallariYenile(Activity a, String secSid) {
        try {
            Durum d = durum(a);
            LiveAdapter ad = kanalAdaptor(a);
            if (ad != null && d.hamKanal != null) {
                // The playing channel is captured by stream id before setChannels replaces the
                // adapter's rows, so its new index can be found afterwards.
                String oyn = oynayanSid(a, ad);
                List<LiveChannel> r = kanalDonustur(a, d.hamKanal, d.hamKanalKat);
                d.sonUretilen = kimlikler(r);
                ad.setChannels((List) r);
                kanalIndeksiYaz(a, r, oyn);
                ListView rv = kanalRV(a);
                if (rv != null) {
                    // Example: no secSid, selected position 5, new list of 3 rows, so min(5, 2)
                    // gives 2. For an empty list min gives -1 and max raises it to 0.
                    int i = secSid == null ? -1 : d.sonUretilen.indexOf(secSid);
                    rv.setSelection(Math.max(0, Math.min(i < 0 ? rv.getSelectedItemPosition() : i, r.size() - 1)));
                }
                // When the list view cannot be reached, the count update still receives position
                // 1.
                cagir(a, "updateChannelCount", int.class, Math.max(1, rv == null ? 1 : rv.getSelectedItemPosition() + 1));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The position read from channelIndex must lie inside the adapter. It has to be read before setChannels
     * replaces the list.
     */
    private static String oynayanSid(Activity a, LiveAdapter ad) {
        int b = tam(a, "channelIndex");
        if (b >= 0 && b < ad.getCount()) return sid(ad.getChannel(b));
        return null;
    }

    /** Oynayan kanalın yeni listedeki konumunu Activity'ye yazar. */
    private static void kanalIndeksiYaz(Activity a, List<LiveChannel> r, String oyn) {
        // With no known playing channel, channelIndex is left untouched. Otherwise it follows the
        // channel to its new index, or is clamped when the channel vanished: an old index 7 in a
        // 4-row list becomes 3.
        if (oyn == null) return;
        int i = kimlikler(r).indexOf(oyn);
        if (i >= 0) koy(a, "channelIndex", i);
        else koy(a, "channelIndex", Math.max(0, Math.min(tam(a, "channelIndex"), r.size() - 1)));
    }

    /**
     * The selected category is kept by id. If it disappeared, the first category is selected, channelIndex is
     * reset to 0 and loadChannels gets that category's id. An empty result leaves all state as it was.
     */
    private static void kategorileriYenile(Activity a) {
        try {
            Durum d = durum(a);
            CategoryAdapter ad = katAdaptor(a);
            if (ad == null || d.hamKat == null) return;
            int ks = tam(a, "categoryIndex");
            // The selected id is read before setCategories, because afterwards categoryIndex could
            // point at a different row.
            String secili = ks >= 0 && ks < ad.getCount() && ad.getCategory(ks) != null ? ad.getCategory(ks).getId() : null;
            List<Category> r = katDonustur(a, d.hamKat);
            ad.setCategories(r);
            int i = -1;
            for (int j = 0; j < r.size(); j++) {
                if (secili != null && secili.equals(r.get(j).getId())) {
                    i = j;
                    break;
                }
            }
            ListView rv = katRV(a);
            // The selected category survived, so only its index and the displayed position are
            // updated and the channels are not reloaded.
            if (i >= 0) {
                koy(a, "categoryIndex", i);
                cagir(a, "updateCategoryCount", int.class, i + 1);
                return;
            }
            if (!r.isEmpty()) {
                koy(a, "categoryIndex", 0);
                koy(a, "channelIndex", 0);
                cagir(a, "loadChannels", String.class, r.get(0).getId());
                cagir(a, "updateCategoryCount", int.class, 1);
                if (rv != null) rv.setSelection(0);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Tuş olayları: taşıma modunda yön / bitir, Rehber tuşu ve Menü tuşu. true = olay tüketildi. */
    public static boolean tus(Activity a, KeyEvent e) {
        // Key handling order: the other handler while no move runs, then move-mode keys, then
        // Guide, then Menu. Any other key returns false so the activity handles it.
        if (e == null) return false;
        try {
            Durum d = durum(a);
            // Onceki.tus runs only while no move is active, so move-mode keys always reach the
            // move handling below.
            if (d.tasiYer == null && Onceki.tus(a, e)) return true;
            if (d.tasiYer != null) {
                int kod = e.getKeyCode();
                switch (kod) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // One step is taken per key-down, including auto-repeat while the key is
                        // held. Down and up events are both consumed.
                        if (e.getAction() == KeyEvent.ACTION_DOWN) {
                            adim(a, d.tasiKat, d.tasiYer, kod == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                            tasiYaz(a);
                        }
                        return true;
                    // Left and right are swallowed during a move so focus cannot leave the list
                    // being reordered.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_ESCAPE:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Both press and release are consumed, but the move ends on release, so
                        // the press cannot also trigger the list's own click or the Back action.
                        if (e.getAction() == KeyEvent.ACTION_UP) tasiBitir(a);
                        return true;
                    default:
                        return false;
                }
            }
            // Guide opens the guide once per physical press. Repeats and releases are consumed
            // without action.
            if (e.getKeyCode() == KeyEvent.KEYCODE_GUIDE) {
                if (e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) rehberAc(a);
                return true;
            }
            if (e.getKeyCode() != KeyEvent.KEYCODE_MENU) return false;
            ListView kRv = kanalRV(a);
            ListView katRv = katRV(a);
            boolean kanalda = kRv != null && kRv.isShown() && kRv.hasFocus();
            boolean katta = katRv != null && katRv.isShown() && katRv.hasFocus();
            // Menu with neither list focused, for example over full-screen video, opens the short
            // playback menu. With a list focused, the channel or category menu opens for its
            // selected row.
            if (!kanalda && !katta) {
                if (e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) tamEkranMenu(a);
                return true;
            }
            if (e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) {
                if (kanalda) kanalMenu(a, kRv.getSelectedItemPosition());
                else katMenu(a, katRv.getSelectedItemPosition());
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Linear search over the adapter's current rows. It returns "" when the id is null, not shown
     * or the adapter is missing, and also for a channel with a null name.
     */
    public static String kanalAdi(Activity a, String id) {
        try {
            LiveAdapter ad = kanalAdaptor(a);
            if (ad != null && id != null) {
                for (int i = 0; i < ad.getCount(); i++) {
                    LiveChannel c = ad.getChannel(i);
                    if (id.equals(sid(c))) return c.getName() != null ? c.getName() : "";
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /** Oynatıcıda seçilebilir ses/altyazı izi varsa seçim penceresini açar, yoksa bildirir. */
    private static void sesDili(Activity a) {
        // Starts as true so that, when the field or helper class lookups throw, the dialog is
        // still tried. Once the helper class is found the default becomes false, and only a TRUE
        // from hasTracks with a non-null track selector turns it back on.
        boolean secenekVar = true;
        try {
            Field f = LiveActivity.class.getDeclaredField("trackSelector");
            f.setAccessible(true);
            Object oynatici = f.get(a);
            Class<?> yardimci = Class.forName("com.britetro.mydreamtv.utils.DialogUtils");
            secenekVar = false;
            if (oynatici != null) {
                try {
                    for (Method m : yardimci.getDeclaredMethods()) {
                        if (m.getName().equals("hasTracks") && m.getParameterTypes().length == 1) {
                            secenekVar = Boolean.TRUE.equals(m.invoke(null, oynatici));
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                    secenekVar = false;
                }
            }
        } catch (Throwable ignored) {
            // alan ya da sınıf bulunamazsa seçim penceresi yine de denenir
        }
        try {
            // Without selectable tracks only a short notice is shown and no dialog opens.
            if (!secenekVar) {
                Mesaj.goster(a, t("Bu kanalda seçilebilir ses dili ya da altyazı yok",
                        Dil.en("No audio language or subtitle to choose on this channel")), Toast.LENGTH_SHORT).show();
                return;
            }
            a.getClass().getMethod("showPasswordDialog").invoke(a);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The labels and actions are parallel lists, and liste runs the action at the tapped label's
     * index, so each add must come in pairs.
     */
    private static void tamEkranMenu(final Activity a) {
        try {
            List<String> m = new ArrayList<>();
            List<Runnable> y = new ArrayList<>();
            m.add(t("♪ Ses dili / altyazı", Dil.en("♪ Audio language / subtitles")));
            y.add(new Runnable() {
                public void run() {
                    sesDili(a);
                }
            });
            m.add(t("▤ Yayın akışı", Dil.en("▤ TV guide")));
            y.add(new Runnable() {
                public void run() {
                    rehberAc(a);
                }
            });
            liste(a, t("Kanal seçenekleri", Dil.en("Channel options")), m, y);
        } catch (Throwable ignored) {
        }
    }

    /** Odaktaki kanalın, yoksa son EPG kanalının yayın akışını açar. */
    private static void rehberAc(Activity a) {
        // The focused row in the visible channel list wins. Otherwise the channel from Epg.sonId
        // is used, with its name taken from the adapter, which may be "".
        try {
            LiveAdapter ad = kanalAdaptor(a);
            ListView rv = kanalRV(a);
            if (ad != null && rv != null && rv.isShown() && rv.hasFocus()) {
                int p = rv.getSelectedItemPosition();
                if (p >= 0 && p < ad.getCount()) {
                    LiveChannel c = ad.getChannel(p);
                    String s = sid(c);
                    if (s != null) {
                        Rehber.ac(a, s, c.getName());
                        return;
                    }
                }
            }
            String s = Epg.sonId();
            if (s != null && !s.isEmpty()) Rehber.ac(a, s, kanalAdi(a, s));
        } catch (Throwable ignored) {
        }
    }

    /** Kanal uzun-tık menüsü; menü açıldıysa true döner. */
    public static boolean kanalMenu(final Activity a, final int konum) {
        try {
            Durum d = durum(a);
            // The flag is cleared as soon as it is seen, so it suppresses exactly one call.
            // Returning false means no menu was opened.
            if (d.atlaKanal) { // favori() üzerinden gelen çağrı: menüyü atla
                d.atlaKanal = false;
                return false;
            }
            // A long press during a move ends it instead of opening a menu.
            if (d.tasiYer != null) {
                tasiBitir(a);
                return true;
            }
            LiveAdapter ad = kanalAdaptor(a);
            if (ad != null && konum >= 0 && konum < ad.getCount()) {
                final LiveChannel k = ad.getChannel(konum);
                final String s = sid(k);
                if (s == null) return false;
                // Moving and deleting are offered only with a known category and only while the
                // adapter's ids equal the last list produced here. Order and deletions are stored
                // per category id, and a list built elsewhere would save the wrong order.
                final String kat = aktifKat(a);
                // adaptör bizim ürettiğimiz listeyi gösteriyorsa taşıma/silme güvenli
                boolean duzenlenir = kat != null && kimlikler(kanallarSimdi(ad)).equals(d.sonUretilen);
                final boolean ozel = kat != null && kat.startsWith(OZEL_ONEK);
                List<String> m = new ArrayList<>();
                List<Runnable> y = new ArrayList<>();
                if (duzenlenir) {
                    m.add(t("↕ Yukarı / aşağı taşı", Dil.en("↕ Move up / down")));
                    y.add(new Runnable() {
                        public void run() {
                            tasi(a, false, konum);
                        }
                    });
                }
                // The label follows the channel's current favourite flag. The toggle itself is
                // left to the activity's own long-click handler through favori.
                m.add(k.getFavorite() == 1 ? t("★ Favorilerden çıkar", Dil.en("★ Remove from favourites"))
                        : t("☆ Favorilere ekle", Dil.en("☆ Add to favourites")));
                y.add(new Runnable() {
                    public void run() {
                        favori(a, konum);
                    }
                });
                m.add(t("▤ Yayın akışı", Dil.en("▤ TV guide")));
                y.add(new Runnable() {
                    public void run() {
                        Rehber.ac(a, s, k.getName());
                    }
                });
                m.add(t("♪ Ses dili / altyazı (oynayan kanal)", Dil.en("♪ Audio language / subtitles (playing channel)")));
                y.add(new Runnable() {
                    public void run() {
                        sesDili(a);
                    }
                });
                m.add(t("+ Kategoriye ekle…", Dil.en("+ Add to category…")));
                y.add(new Runnable() {
                    public void run() {
                        kategoriyeEkle(a, k);
                    }
                });
                if (duzenlenir) {
                    m.add(ozel ? t("✕ Bu kategoriden çıkar", Dil.en("✕ Remove from this category"))
                            : t("✕ Kanalı sil", Dil.en("✕ Delete channel")));
                    y.add(new Runnable() {
                        public void run() {
                            kanalSil(a, kat, s, ozel);
                        }
                    });
                    // The reset entry appears only when this category has a saved channel order.
                    JSONObject sr = oku(a).optJSONObject("sira");
                    if (sr != null && sr.has(kat)) {
                        m.add(t("⟲ Bu kategorinin kanal sırasını sıfırla", Dil.en("⟲ Reset channel order")));
                        y.add(new Runnable() {
                            public void run() {
                                kanalSiraSifirla(a, kat);
                            }
                        });
                    }
                }
                liste(a, k.getName(), m, y);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void favori(Activity a, int konum) {
        try {
            // The flag is set just before the activity's long-click handler runs and is cleared
            // afterwards even if the call threw, so a leftover flag cannot swallow the next real
            // long press.
            durum(a).atlaKanal = true;
            ((LiveActivity) a).onLongChannelItemClick(null, konum);
        } catch (Throwable ignored) {
        }
        durum(a).atlaKanal = false;
    }

    /**
     * In a user category the channel leaves the membership list. Elsewhere it is added to that
     * category's hidden list and can be restored from the category menu. In both cases its saved
     * position is dropped.
     */
    private static void kanalSil(Activity a, String kat, String s, boolean ozel) {
        try {
            JSONObject o = oku(a);
            if (ozel) cikar(nesne(o, "uye"), kat, s);
            else ekle(dizi(nesne(o, "gizli"), kat), s);
            cikar(nesne(o, "sira"), kat, s);
            yaz(a, o);
            kanallariYenile(a, null);
            bildir(a, ozel ? t("Kanal kategoriden çıkarıldı.", Dil.en("Removed from category."))
                    : t("Kanal silindi. Geri getirmek için kategoriye uzun basın.",
                    Dil.en("Channel deleted. Long-press the category to restore.")));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only this category's channel order is removed. Hidden channels and other categories' orders
     * stay.
     */
    private static void kanalSiraSifirla(Activity a, String kat) {
        JSONObject o = oku(a);
        nesne(o, "sira").remove(kat);
        yaz(a, o);
        kanallariYenile(a, null);
        bildir(a, t("Kanal sırası sıfırlandı.", Dil.en("Channel order reset.")));
    }

    /**
     * One entry per user category, each bound to its own JSON object, followed by an entry that
     * creates a new category and adds the channel to it in one step.
     */
    private static void kategoriyeEkle(final Activity a, final LiveChannel k) {
        try {
            JSONArray oz = oku(a).optJSONArray("ozel");
            List<String> m = new ArrayList<>();
            List<Runnable> y = new ArrayList<>();
            if (oz != null) {
                for (int i = 0; i < oz.length(); i++) {
                    final JSONObject ko = oz.optJSONObject(i);
                    if (ko == null) continue;
                    m.add(ko.optString("ad", "?"));
                    y.add(new Runnable() {
                        public void run() {
                            uyeEkle(a, ko.optString("id"), ko.optString("ad"), k);
                        }
                    });
                }
            }
            m.add(t("+ Yeni kategori…", Dil.en("+ New category…")));
            y.add(new Runnable() {
                public void run() {
                    adSor(a, t("Yeni kategori", Dil.en("New category")), "", new AdSonuc() {
                        public void tamam(String ad) {
                            String nid = yeniKategori(a, ad);
                            if (nid != null) uyeEkle(a, nid, ad, k);
                        }
                    });
                }
            });
            liste(a, t("Kategoriye ekle: ", Dil.en("Add to: ")) + k.getName(), m, y);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The channel is added to the membership list without duplicates, and its snapshot is stored
     * so it still resolves after it disappears from the loaded lists. TAZE is updated for an
     * immediate rebuild, and only when that category is showing is the list rebuilt with the new
     * channel selected.
     */
    private static void uyeEkle(Activity a, String katId, String katAdi, LiveChannel c) {
        try {
            String s = sid(c);
            if (s == null) return;
            JSONObject o = oku(a);
            ekle(dizi(nesne(o, "uye"), katId), s);
            nesne(o, "kopya").put(s, kopya(c));
            yaz(a, o);
            TAZE.put(s, c);
            if (katId.equals(aktifKat(a))) kanallariYenile(a, s);
            bildir(a, c.getName() + " → " + katAdi);
        } catch (Throwable ignored) {
        }
    }

    // ---------------------------------------------------------------- kategori uzun-tık menüsü
    /** Kategori uzun-tık menüsü; menü açıldıysa true döner. */
    public static boolean katMenu(final Activity a, final int konum) {
        // The flag is consumed by the first call after kilit sets it, and false is returned so the
        // activity's own handling continues.
        try {
            Durum d = durum(a);
            if (d.atlaKat) { // kilit() üzerinden gelen çağrı: menüyü atla
                d.atlaKat = false;
                return false;
            }
            if (d.tasiYer != null) { // taşıma sürerken uzun tık = bitir
                tasiBitir(a);
                return true;
            }
            CategoryAdapter ad = katAdaptor(a);
            if (ad == null || konum < 0 || konum >= ad.getCount()) return false;
            final Category k = ad.getCategory(konum);
            if (k == null || k.getId() == null) return false;
            final String id = k.getId();
            final boolean ozel = id.startsWith(OZEL_ONEK);
            // The document is read once when the menu opens, so the restore counts shown reflect
            // that moment.
            final JSONObject o = oku(a);

            List<String> m = new ArrayList<>();
            final List<Runnable> y = new ArrayList<>();
            m.add(t("🔒 Kategori kilidi", Dil.en("🔒 Category lock")));
            y.add(new Runnable() {
                public void run() {
                    kilit(a, konum);
                }
            });
            m.add(t("↕ Yerini değiştir (yukarı / aşağı)", Dil.en("↕ Move up / down")));
            y.add(new Runnable() {
                public void run() {
                    tasi(a, true, konum);
                }
            });
            m.add(t("+ Yeni kategori ekle", Dil.en("+ Add new category")));
            y.add(new Runnable() {
                public void run() {
                    adSor(a, t("Yeni kategori", Dil.en("New category")), "", new AdSonuc() {
                        public void tamam(String ad) {
                            String nid = yeniKategori(a, ad);
                            if (nid != null) {
                                kategorileriYenile(a);
                                bildir(a, t("Kategori eklendi. Kanala uzun basıp \"Kategoriye ekle\" ile doldurun.",
                                                Dil.en("Category added. Long-press a channel → \"Add to category\".")));
                            }
                        }
                    });
                }
            });
            m.add(t("✎ Yeniden adlandır", Dil.en("✎ Rename")));
            y.add(new Runnable() {
                public void run() {
                    adSor(a, t("Kategori adı", Dil.en("Category name")), k.getName(), new AdSonuc() {
                        public void tamam(String ad) {
                            yenidenAdlandir(a, id, ad);
                        }
                    });
                }
            });
            m.add(ozel ? t("✕ Kategoriyi sil", Dil.en("✕ Delete category")) : t("✕ Kategoriyi sil (gizle)", Dil.en("✕ Delete (hide) category")));
            y.add(new Runnable() {
                public void run() {
                    onayla(a, ozel ? t("\"" + k.getName() + "\" kategorisi silinsin mi?", Dil.en("Delete \"") + k.getName() + "\"?") : t("\"" + k.getName() + "\" gizlensin mi? (Menüden geri getirilebilir)", Dil.en("Hide \"") + k.getName() + Dil.en("\"? (can be restored)")), new Runnable() {
                        public void run() {
                            katSil(a, id, ozel);
                        }
                    });
                }
            });
            int gizliSay = 0;
            JSONObject ko = o.optJSONObject("gizli");
            // The count is the number of deleted channels stored for this category.
            if (ko != null && ko.optJSONArray(id) != null) gizliSay = ko.optJSONArray(id).length();
            if (gizliSay > 0) {
                m.add(t("⟲ Silinen kanalları geri getir (" + gizliSay + ")", Dil.en("⟲ Restore deleted channels (") + gizliSay + ")"));
                y.add(new Runnable() {
                    public void run() {
                        kanallariGeriGetir(a, id);
                    }
                });
            }
            JSONArray katG = o.optJSONArray("katGizli");
            if (katG != null && katG.length() > 0) {
                m.add(t("⟲ Gizlenen kategorileri geri getir (" + katG.length() + ")", Dil.en("⟲ Restore hidden categories (") + katG.length() + ")"));
                y.add(new Runnable() {
                    public void run() {
                        kategorileriGeriGetir(a);
                    }
                });
            }
            // Full reset is offered only when the document holds at least one key.
            if (o.length() > 0) {
                m.add(t("⟲ Tüm düzeni sıfırla", Dil.en("⟲ Reset all changes")));
                y.add(new Runnable() {
                    public void run() {
                        onayla(a, t("Bütün sıralama, silme ve eklediğiniz kategoriler sıfırlansın mı?", Dil.en("Reset all ordering, deletions and your categories?")), new Runnable() {
                            public void run() {
                                hepsiniSifirla(a);
                            }
                        });
                    }
                });
            }

            liste(a, k.getName(), m, y);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The same one-shot suppression as favori, so the activity's category long-click handling can
     * run the lock without reopening this menu.
     */
    private static void kilit(Activity a, int konum) {
        try {
            durum(a).atlaKat = true;
            ((LiveActivity) a).onLongCategoryItemClick(null, konum);
        } catch (Throwable ignored) {
        }
        durum(a).atlaKat = false;
    }

    /**
     * The id is the prefix plus the current milliseconds in base 36. For example 1000 ms is
     * 27*36+28, which gives digits r and s and the id "mh_rs". Null is returned on failure, and
     * callers then skip adding members.
     */
    private static String yeniKategori(Activity a, String ad) {
        try {
            JSONObject o = oku(a);
            String id = OZEL_ONEK + Long.toString(System.currentTimeMillis(), 36);
            JSONObject x = new JSONObject();
            x.put("id", id);
            x.put("ad", ad);
            dizi(o, "ozel").put(x);
            yaz(a, o);
            return id;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * User categories are renamed in their own record in "ozel". Provider categories get an
     * override in "katAd" that katDonustur and katAyarListe apply, so the provider's name is left
     * as it is.
     */
    private static void yenidenAdlandir(Activity a, String id, String ad) {
        try {
            JSONObject o = oku(a);
            if (id.startsWith(OZEL_ONEK)) {
                JSONArray oz = dizi(o, "ozel");
                for (int i = 0; i < oz.length(); i++) {
                    JSONObject x = oz.optJSONObject(i);
                    if (x != null && id.equals(x.optString("id"))) x.put("ad", ad);
                }
            } else {
                nesne(o, "katAd").put(id, ad);
            }
            yaz(a, o);
            kategorileriYenile(a);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A user category is removed for good, with its record, memberships, channel order and any
     * snapshots no longer referenced. A provider category is only added to the hidden set and can
     * be restored. Either way it leaves the manual category order.
     */
    private static void katSil(Activity a, String id, boolean ozel) {
        try {
            JSONObject o = oku(a);
            if (ozel) {
                JSONArray oz = dizi(o, "ozel");
                JSONArray n = new JSONArray();
                for (int i = 0; i < oz.length(); i++) {
                    JSONObject x = oz.optJSONObject(i);
                    if (x != null && !id.equals(x.optString("id"))) n.put(x);
                }
                o.put("ozel", n);
                nesne(o, "uye").remove(id);
                nesne(o, "sira").remove(id);
                // This runs after the membership entry is removed, so snapshots kept only for the
                // deleted category are dropped.
                kopyaTemizle(o);
            } else {
                ekle(dizi(o, "katGizli"), id);
            }
            cikar(o, "katSira", id);
            yaz(a, o);
            kategorileriYenile(a);
            bildir(a, ozel ? t("Kategori silindi.", Dil.en("Category deleted.")) : t("Kategori gizlendi. Geri getirmek için başka bir kategoriye uzun basın.", Dil.en("Category hidden. Long-press another category to restore.")));
        } catch (Throwable ignored) {
        }
    }

    /** Artık hiçbir özel kategoride olmayan kanalların kopyasını siler. */
    private static void kopyaTemizle(JSONObject o) {
        // A snapshot survives while at least one user category's membership list contains its sid.
        // When no membership map exists, every snapshot is removed.
        try {
            JSONObject kp = o.optJSONObject("kopya");
            if (kp == null) return;
            Set<String> diri = new HashSet<>();
            JSONObject uye = o.optJSONObject("uye");
            if (uye != null) {
                JSONArray ks = uye.names();
                if (ks != null) for (int i = 0; i < ks.length(); i++)
                    diri.addAll(liste(uye.optJSONArray(ks.optString(i))));
            }
            JSONArray ids = kp.names();
            if (ids != null) for (int i = 0; i < ids.length(); i++) {
                String sid = ids.optString(i);
                if (!diri.contains(sid)) kp.remove(sid);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The whole hidden list of this category is cleared at once. The list is rebuilt only when
     * that category is showing.
     */
    private static void kanallariGeriGetir(Activity a, String id) {
        JSONObject o = oku(a);
        nesne(o, "gizli").remove(id);
        yaz(a, o);
        if (id.equals(aktifKat(a))) kanallariYenile(a, null);
        bildir(a, t("Silinen kanallar geri getirildi.", Dil.en("Deleted channels restored.")));
    }

    /**
     * Removing the key restores every hidden category, including "All" and "Recently Watched" if
     * they had been hidden.
     */
    private static void kategorileriGeriGetir(Activity a) {
        JSONObject o = oku(a);
        o.remove("katGizli");
        yaz(a, o);
        kategorileriYenile(a);
        bildir(a, t("Gizlenen kategoriler geri getirildi.", Dil.en("Hidden categories restored.")));
    }

    /**
     * Only the layout document of the current list is removed. The raw snapshot and the hint
     * counter stay. Both lists are then rebuilt from their stored raw data.
     */
    private static void hepsiniSifirla(Activity a) {
        try {
            a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("d_" + mod(a)).apply();
        } catch (Throwable ignored) {
        }
        kategorileriYenile(a);
        kanallariYenile(a, null);
        bildir(a, t("Düzen sıfırlandı.", Dil.en("Layout reset.")));
    }

    // =========================================================== SIRA TAŞIMA (kategori + kanal)
    // yukarı/aşağı = taşı; OK / Geri / Menü = bitir.
    private static void tasi(final Activity a, boolean tK, int i) {
        // Only one move runs at a time, so a running move is ended first. The position is held in
        // a one-element array so adim can update it in place.
        try {
            Durum d = durum(a);
            if (d.tasiYer != null) tasiBitir(a);
            d.tasiYer = new int[]{i};
            d.tasiKat = tK;
            // Any missing adapter or row makes this line throw, and the catch ends the move before
            // a strip is ever added.
            d.tasiAd = tK ? katAdaptor(a).getCategory(i).getName() : kanalAdaptor(a).getChannel(i).getName();

            // The strip is overlaid on the window's content frame, at the bottom centre, above the
            // existing layout.
            FrameLayout kok = a.findViewById(android.R.id.content);
            float dp = a.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            LinearLayout seritL = new LinearLayout(a);
            seritL.setOrientation(LinearLayout.HORIZONTAL);
            seritL.setGravity(Gravity.CENTER_VERTICAL);
            seritL.setPadding(pad * 2, pad, pad, pad);
            GradientDrawable z = new GradientDrawable();
            z.setColor(0xEE141414);
            z.setCornerRadius(10 * dp);
            z.setStroke((int) (2 * dp), 0xFF7B6CFF);
            seritL.setBackground(z);
            seritL.setClickable(true);

            TextView yazi = new TextView(a);
            yazi.setTextColor(Color.WHITE);
            yazi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            seritL.addView(yazi);
            d.tasiYazi = yazi;

            // Steps -1 and 1 move up and down, and 0 finishes.
            String[] ok = {"▲", "▼", "✓"};
            int[] adim = {-1, 1, 0};
            for (int b = 0; b < 3; b++) {
                TextView btn = new TextView(a);
                btn.setText(ok[b]);
                btn.setTextColor(Color.WHITE);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                btn.setGravity(Gravity.CENTER);
                btn.setFocusable(false); // odak listede kalır
                btn.setClickable(true);
                GradientDrawable bz = new GradientDrawable();
                bz.setColor(b == 2 ? 0xFF2E7D32 : 0xFF5B46D8);
                bz.setCornerRadius(6 * dp);
                btn.setBackground(bz);
                btn.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
                // The step is copied into a final local because each button's listener needs its
                // own value.
                final int fadim = adim[b];
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Durum d2 = durum(a);
                        if (d2.tasiYer == null) return;
                        if (fadim == 0) tasiBitir(a);
                        else {
                            adim(a, d2.tasiKat, d2.tasiYer, fadim);
                            tasiYaz(a);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = (b == 0 ? pad : 0) + pad;
                seritL.addView(btn, lp);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = (int) (28 * dp);
            kok.addView(seritL, lp);
            d.tasiSerit = seritL;

            tasiYaz(a);
            // Focus returns to the list being reordered at the moved row, so D-pad keys reach tus
            // while the strip stays unfocusable.
            ListView rv = tK ? katRV(a) : kanalRV(a);
            if (rv != null) {
                rv.requestFocus();
                rv.setSelection(i);
            }
        } catch (Throwable t) {
            tasiBitir(a);
        }
    }

    /**
     * The label is built as name, 1-based position over row count, and key help. Example: row
     * index 2 in a list of 10 shows "3 / 10". Count is 0 when the adapter cannot be read.
     */
    private static void tasiYaz(Activity a) {
        try {
            Durum d = durum(a);
            if (d.tasiYer == null || d.tasiYazi == null) return;
            int top = d.tasiKat ? (katAdaptor(a) == null ? 0 : katAdaptor(a).getCount())
                    : (kanalAdaptor(a) == null ? 0 : kanalAdaptor(a).getCount());
            d.tasiYazi.setText("↕ " + d.tasiAd + "   " + (d.tasiYer[0] + 1) + " / " + top
                    + t("     ▲ ▼ taşı · OK bitir", Dil.en("     ▲ ▼ move · OK done")));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The new order is already saved by each step of adim, so finishing only removes the strip and
     * clears the move state. The "saved" notice appears only when a move was actually running.
     */
    private static void tasiBitir(Activity a) {
        try {
            Durum d = durum(a);
            boolean tasiyordu = d.tasiYer != null;
            d.tasiYer = null;
            if (d.tasiSerit != null && d.tasiSerit.getParent() instanceof ViewGroup) {
                ((ViewGroup) d.tasiSerit.getParent()).removeView(d.tasiSerit);
            }
            d.tasiSerit = null;
            d.tasiYazi = null;
            if (tasiyordu) bildir(a, t("Yeni sıra kaydedildi", Dil.en("New order saved")));
        } catch (Throwable ignored) {
        }
    }

    /**
     * One step in direction yon. Out-of-range targets return early and leave the position
     * unchanged. Example for [A,B,C] with from=2 and yon=-1: to=1, removing C gives [A,B], and
     * inserting at 1 gives [A,C,B].
     */
    private static void adim(Activity a, boolean tK, int[] i, int yon) {
        try {
            int from = i[0];
            int to = from + yon;
            if (tK) {
                CategoryAdapter ad = katAdaptor(a);
                List<Category> liste = kategorilerSimdi(ad);
                if (to < 0 || to >= liste.size() || from >= liste.size()) return;
                int ks = tam(a, "categoryIndex");
                // The selected category is captured by id before reordering, so categoryIndex can
                // follow it to its new row.
                String secili = ks >= 0 && ks < liste.size() ? liste.get(ks).getId() : null;
                liste.add(to, liste.remove(from));
                List<String> sira = new ArrayList<>();
                for (Category c : liste) sira.add(c.getId());
                JSONObject o = oku(a);
                // The complete displayed order is saved, including "All" and "Recently Watched",
                // so katDonustur later keeps them where they were placed.
                o.put("katSira", dizi(sira));
                yaz(a, o);
                ad.setCategories(liste); // adaptörü doğrudan güncelle
                if (secili != null) {
                    int s = sira.indexOf(secili);
                    if (s >= 0) {
                        koy(a, "categoryIndex", s);
                        cagir(a, "updateCategoryCount", int.class, s + 1);
                    }
                }
                ListView rv = katRV(a);
                if (rv != null) rv.setSelection(to);
            } else {
                LiveAdapter ad = kanalAdaptor(a);
                List<LiveChannel> liste = kanallarSimdi(ad);
                if (to < 0 || to >= liste.size() || from >= liste.size()) return;
                String kat = aktifKat(a);
                // Channel order is stored per category id, so without a known category nothing
                // moves.
                if (kat == null) return;
                String oyn = oynayanSid(a, ad);
                liste.add(to, liste.remove(from));
                List<String> sira = kimlikler(liste);
                JSONObject o = oku(a);
                nesne(o, "sira").put(kat, dizi(sira));
                yaz(a, o);
                // The new id order becomes the "last produced" list, so kanalMenu still treats the
                // adapter's list as editable.
                durum(a).sonUretilen = sira;
                ad.setChannels((List) liste);
                kanalIndeksiYaz(a, liste, oyn);
                ListView rv = kanalRV(a);
                if (rv != null) rv.setSelection(to);
                cagir(a, "updateChannelCount", int.class, to + 1);
            }
            // The position advances only after a successful step. Early returns and exceptions
            // leave it where it was.
            i[0] = to;
        } catch (Throwable ignored) {
        }
    }

    // ============================================================ kategori AYAR ekranı
    public static void kategoriAyar(final Activity a) {
        try {
            // The rows come from the stored raw snapshot and the user categories, not from the
            // live adapter, so the screen also works when the live list is not loaded. The virtual
            // categories are not rows here.
            final List<KatSatir> l = katAyarListe(a);
            if (l.isEmpty()) {
                new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(t("Kategoriler", Dil.en("Categories"))).setMessage(t("Kategori listesi henüz yok. Önce Canlı TV'yi bir kez açın.", Dil.en("No category list yet. Open Live TV once first."))).setPositiveButton(t("Tamam", Dil.en("OK")), null).show();
                return;
            }
            final float dp = a.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            LinearLayout kok = new LinearLayout(a);
            kok.setOrientation(LinearLayout.VERTICAL);
            kok.setPadding(pad * 2, pad, pad * 2, pad);
            TextView ipucu = new TextView(a);
            ipucu.setText(t("Kategoriye basınca gösterilir / gizlenir. ▲ ▼ ile sırasını değiştirin.", Dil.en("Press a category to show / hide it. Use ▲ ▼ to reorder.")));
            ipucu.setTextColor(0xFFBDBDBD);
            ipucu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            ipucu.setPadding(0, 0, 0, pad);
            kok.addView(ipucu);
            ScrollView sv = new ScrollView(a);
            final LinearLayout kutu = new LinearLayout(a);
            kutu.setOrientation(LinearLayout.VERTICAL);
            sv.addView(kutu);
            kok.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Both buttons are created with null listeners. The neutral one gets its own listener
            // after show, so pressing Reset asks for confirmation and does not close the dialog.
            final AlertDialog dl = new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(t("Kategoriler", Dil.en("Categories"))).setView(kok).setPositiveButton(t("Tamam", Dil.en("Done")), null).setNeutralButton(t("Sıfırla", Dil.en("Reset")), null).create();
            // The first draw puts focus on the first row's name.
            katAyarCiz(a, dl, kutu, l, 0, 0);
            dl.show();
            // Pencere genişliğini ekranla ve 560dp ile sınırla.
            try {
                Window w = dl.getWindow();
                if (w != null)
                    w.setLayout(Math.min(a.getResources().getDisplayMetrics().widthPixels, (int) (560 * dp)),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Throwable ignored) {
            }
            // Reset removes only the category order and hidden categories. Renames, user
            // categories and channel edits are kept.
            dl.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onayla(a, t("Kategori sırası ve gizlenen kategoriler sıfırlansın mı?", Dil.en("Reset category order and hidden categories?")), new Runnable() {
                        public void run() {
                            try {
                                JSONObject o = oku(a);
                                o.remove("katSira");
                                o.remove("katGizli");
                                yaz(a, o);
                                List<KatSatir> yeni = katAyarListe(a);
                                // The list is refilled in place because the row listeners from
                                // earlier draws hold this same list object.
                                l.clear();
                                l.addAll(yeni);
                                katAyarCiz(a, dl, kutu, l, 0, 0);
                                bildir(a, t("Sıfırlandı", Dil.en("Reset done")));
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            bildir(a, t("Kategoriler açılamadı", Dil.en("Could not open categories")));
        }
    }

    /**
     * Raw snapshot rows come first, without empty or repeated ids and with any rename applied,
     * followed by user categories. The combined list is then sorted by the saved category order.
     * Hidden categories are kept so they can be shown again.
     */
    private static List<KatSatir> katAyarListe(Activity a) {
        List<KatSatir> r = new ArrayList<>();
        try {
            JSONObject o = oku(a);
            JSONObject adlar = o.optJSONObject("katAd");
            JSONArray ham = new org.json.JSONArray(a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("h_" + mod(a), "[]"));
            Set<String> gorulen = new HashSet<>();
            for (int i = 0; i < ham.length(); i++) {
                JSONArray x = ham.optJSONArray(i);
                if (x == null) continue;
                KatSatir s = new KatSatir();
                s.id = x.optString(0, "");
                if (s.id.length() == 0 || !gorulen.add(s.id)) continue;
                String yeni = adlar == null ? null : adlar.optString(s.id, null);
                s.ad = yeni != null && yeni.length() > 0 ? yeni : x.optString(1, "?");
                r.add(s);
            }
            JSONArray oz = o.optJSONArray("ozel");
            if (oz != null) for (int i = 0; i < oz.length(); i++) {
                JSONObject x = oz.optJSONObject(i);
                if (x == null) continue;
                KatSatir s = new KatSatir();
                s.id = x.optString("id");
                if (s.id.length() == 0 || !gorulen.add(s.id)) continue;
                s.ad = x.optString("ad", "?");
                s.ozel = true;
                r.add(s);
            }
            return sirala(r, liste(o.optJSONArray("katSira")), new Kimlik<KatSatir>() {
                public String al(KatSatir s) {
                    return s.id;
                }
            });
        } catch (Throwable t) {
            return r;
        }
    }

    // ---- kategori AYAR ekranı satır/düğme zemini: odakta, basılı ve normal durumlar
    private static StateListDrawable odakZemin(float dp) {
        // A StateListDrawable uses the first matching state, so focused beats pressed and the
        // empty state set, added last, is the default.
        StateListDrawable s = new StateListDrawable();
        GradientDrawable odakta = new GradientDrawable();
        odakta.setColor(0xFF5B46D8);
        odakta.setCornerRadius(6 * dp);
        GradientDrawable basili = new GradientDrawable();
        basili.setColor(0xFF8E1B1B);
        basili.setCornerRadius(6 * dp);
        GradientDrawable alt = new GradientDrawable();
        alt.setColor(0x22FFFFFF);
        alt.setCornerRadius(6 * dp);
        s.addState(new int[]{android.R.attr.state_focused}, odakta);
        s.addState(new int[]{android.R.attr.state_pressed}, basili);
        s.addState(new int[0], alt);
        return s;
    }

    // sütun: 0=satır 1=▲ 2=▼ — yeniden çizimden sonra odak sec satırındaki bu sütuna verilir
    private static void katAyarCiz(final Activity a, final AlertDialog dl, final LinearLayout kutu,
                                   final List<KatSatir> l, final int sec, final int kol) {
        // All rows are rebuilt on every change. The hidden set is read again from preferences each
        // time, so labels always match what was saved.
        kutu.removeAllViews();
        float dp = a.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);
        final Set<String> gizli = new HashSet<>(liste(oku(a).optJSONArray("katGizli")));
        View odak = null;
        for (int idx = 0; idx < l.size(); idx++) {
            final KatSatir s = l.get(idx);
            // Example label for a visible third row: "✓   3. " followed by the name, plus the
            // "mine" tag for a user category. Hidden rows get "✕" and a hidden suffix and are
            // greyed.
            final boolean acik = !gizli.contains(s.id);
            LinearLayout satir = new LinearLayout(a);
            satir.setOrientation(LinearLayout.HORIZONTAL);
            satir.setGravity(Gravity.CENTER_VERTICAL);
            satir.setPadding(0, pad / 4, 0, pad / 4);
            TextView ad = new TextView(a);
            ad.setText((acik ? "✓   " : "✕   ") + (idx + 1) + ". " + s.ad + (s.ozel ? t("  (benim)", Dil.en("  (mine)")) : "") + (acik ? "" : t("   — gizli", Dil.en("   — hidden"))));
            ad.setTextColor(acik ? Color.WHITE : 0xFF8A8A8A);
            ad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ad.setSingleLine(true);
            ad.setEllipsize(TextUtils.TruncateAt.END);
            ad.setPadding(pad + pad / 2, pad, pad, pad);
            ad.setFocusable(true);
            ad.setClickable(true);
            ad.setBackground(odakZemin(dp));
            final int sira = idx;
            ad.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        JSONObject o = oku(a);
                        List<String> gz = liste(o.optJSONArray("katGizli"));
                        // Each press toggles the row's id in the hidden list and saves it, then
                        // redraws with focus kept on the same row's name.
                        if (gz.contains(s.id)) gz.remove(s.id);
                        else gz.add(s.id);
                        o.put("katGizli", dizi(gz));
                        yaz(a, o);
                    } catch (Throwable ignored) {
                    }
                    katAyarCiz(a, dl, kutu, l, sira, 0);
                }
            });
            satir.addView(ad, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            View[] gozler = {ad, null, null};
            for (int yon = -1; yon <= 1; yon += 2) { // ▲ sonra ▼
                final int fyon = yon;
                TextView ok = new TextView(a);
                ok.setText(yon < 0 ? "▲" : "▼");
                ok.setTextColor(Color.WHITE);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ok.setGravity(Gravity.CENTER);
                ok.setPadding(pad * 2, pad, pad * 2, pad);
                ok.setFocusable(true);
                ok.setClickable(true);
                ok.setBackground(odakZemin(dp));
                // Arrows that cannot move are dimmed but stay focusable. Their clicks stop at the
                // bounds check.
                ok.setAlpha((yon < 0 ? idx > 0 : idx < l.size() - 1) ? 1f : 0.3f);
                final int fkol = yon < 0 ? 1 : 2;
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int yni = sira + fyon;
                        if (yni < 0 || yni >= l.size()) return;
                        // Example: rows [A,B,C], pressing ▼ on row 0 gives yni=1; removing A gives
                        // [B,C], and inserting at 1 gives [B,A,C]. The whole new order is saved as
                        // "katSira".
                        l.add(yni, l.remove(sira));
                        try {
                            List<String> sr = new ArrayList<>();
                            for (KatSatir x : l) sr.add(x.id);
                            JSONObject o = oku(a);
                            o.put("katSira", dizi(sr));
                            yaz(a, o);
                        } catch (Throwable ignored) {
                        }
                        // Focus follows the moved row onto the same arrow, so repeated presses
                        // keep moving that row.
                        katAyarCiz(a, dl, kutu, l, yni, fkol);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = pad / 2;
                satir.addView(ok, lp);
                gozler[yon < 0 ? 1 : 2] = ok;
            }
            kutu.addView(satir);
            // The column is clamped to 0..2 so any value picks a real view in the row.
            if (idx == sec) odak = gozler[Math.max(0, Math.min(2, kol))];
        }
        if (odak != null) {
            final View odaklanan = odak;
            // Focus and scrolling are posted so they run after layout, when the row's getTop is
            // valid.
            odak.post(new Runnable() {
                public void run() {
                    odaklanan.requestFocus();
                    try {
                        // odaktaki satırı görünür alanın üst üçte birine kaydır
                        View satirV = (View) odaklanan.getParent();
                        ScrollView sv2 = (ScrollView) kutu.getParent();
                        sv2.smoothScrollTo(0, Math.max(0, satirV.getTop() - sv2.getHeight() / 3));
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }

    // ============================================================ liste / diyaloglar / bildirim
    private interface AdSonuc {
        void tamam(String ad);
    }

    /**
     * Labels and actions are matched by index, and an index outside the action list does nothing.
     */
    private static void liste(Activity a, String baslik, List<String> ad, final List<Runnable> y) {
        new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(baslik).setItems(ad.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int i) {
                if (i >= 0 && i < y.size()) y.get(i).run();
            }
        }).setNegativeButton(t("Kapat", Dil.en("Close")), null).show();
    }

    /**
     * The Save listener is set after show, so an empty name shows an error and keeps the dialog
     * open. The text is trimmed and cut to at most 60 characters before sonuc runs.
     */
    private static void adSor(Activity a, String baslik, String ilk, final AdSonuc sonuc) {
        final EditText e = new EditText(a);
        e.setSingleLine(true);
        e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        e.setText(ilk == null ? "" : ilk);
        e.setSelection(e.getText().length());
        int pad = (int) (20 * a.getResources().getDisplayMetrics().density);
        FrameLayout sar = new FrameLayout(a);
        sar.setPadding(pad, pad / 2, pad, 0);
        sar.addView(e);
        final AlertDialog d = new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(baslik).setView(sar).setPositiveButton(t("Kaydet", Dil.en("Save")), null).setNegativeButton(t("İptal", Dil.en("Cancel")), null).create();
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = e.getText().toString().trim();
                if (s.length() == 0) {
                    e.setError(t("Ad boş olamaz", Dil.en("Name required")));
                    return;
                }
                d.dismiss();
                sonuc.tamam(s.length() > 60 ? s.substring(0, 60) : s);
            }
        });
        e.requestFocus();
    }

    /**
     * The negative button gets focus, so a stray OK press on the remote cancels instead of
     * confirming.
     */
    private static void onayla(Activity a, String m, final Runnable evet) {
        new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(m).setPositiveButton(t("Evet", Dil.en("Yes")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int i) {
                evet.run();
            }
        }).setNegativeButton(t("Vazgeç", Dil.en("Cancel")), null).show().getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }

    /**
     * Errors from the message helper are swallowed, so a failed notice cannot break the edit that
     * triggered it.
     */
    private static void bildir(Context c, String m) {
        try {
            Mesaj.goster(c, m, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------- durum + yardımcı tipler
    private static final class Durum {
        String kat;                    // seçili kategori
        List hamKat;                   // son gelen ham kategori listesi (yeniden dönüştürme için)
        List hamKanal;                 // seçili kategorinin ham kanal listesi
        /**
         * The category id hamKanal was built for. Rebuilds and the search box use it to decide
         * which layout and filters apply.
         */
        String hamKanalKat;
        List<String> sonUretilen;      // üretilen listenin kimlik sırası (adaptör karşılaştırması)
        String sorgu = "";             // arama kutusundaki canlı sorgu
        boolean tumuGozlem;            // "Tümü" liste gözlemcisi kuruldu mu
        Set<String> gorunurKat;        // görünür (gizlenmemiş) kategori id'leri (tumuSuz için)
        boolean atlaKat;               // bu seferlik kategori uzun-tık menüsü bastırılsın
        boolean atlaKanal;             // bu seferlik kanal uzun-tık menüsü bastırılsın
        EditText aramaKutu;            // "Kanal ara" kutusu
        // sıra taşıma
        int[] tasiYer;                 // [konum]
        /**
         * True while categories are being moved, false for channels. It selects the adapter and
         * list that each step uses.
         */
        boolean tasiKat;
        /**
         * Name shown in the move strip, taken once when the move starts.
         */
        String tasiAd;
        /**
         * The overlay strip, kept so tasiBitir can remove it from its parent.
         */
        View tasiSerit;
        TextView tasiYazi;
    }

    /**
     * Key extractor that lets sirala order categories, channels and settings rows by one string
     * id.
     */
    private interface Kimlik<T> {
        String al(T o);
    }

    /**
     * One row of the category settings screen. ozel marks a user-created category.
     */
    private static final class KatSatir {
        String id, ad;
        boolean ozel;
    }

}
