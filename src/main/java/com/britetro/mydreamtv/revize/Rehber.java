/*
 * Fetches a channel's programme schedule and shows it in a dialog with one tab per day. akis first
 * asks the provider API through saglayici, and calls the panel endpoint through panel only when no
 * fetched programme is still running or upcoming. Both loaders return lists sorted by start time
 * and turn every error into an empty or partial list. ac opens the dialog with a spinner, runs
 * akis on a background thread, and hands the result to doldur on the UI thread, which builds the
 * day tabs and a ListView whose rows are drawn by Uyarlayici. All times are Unix seconds.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britetro.mydreamtv.utils.Oturum;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Yayin akisi / rehber (EPG).
 *
 * <p>Once saglayicinin {@code player_api.php?action=get_simple_data_table} yanitindan okunur; baslik ve
 * aciklama Base64 + UTF-8 kodludur. Burada ileriye donuk program yoksa paneldeki yayin akisina dusulur;
 * ikisi de bos donerse "plan yok" mesaji gosterilir.</p>
 */
public final class Rehber {

    /**
     * Private constructor, since only static members are used.
     */
    private Rehber() {
    }

    /**
     * Immutable programme entry whose bas and son are start and end in Unix seconds. Both loaders
     * create one only when bas is positive, son is after bas and baslik is not empty.
     */
    public static final class Prog {
        public final long bas;
        public final long son;
        public final String baslik;
        public final String aciklama;

        Prog(long bas, long son, String baslik, String aciklama) {
            this.bas = bas;
            this.son = son;
            this.baslik = baslik;
            this.aciklama = aciklama;
        }
    }

    /**
     * If reading the default locale throws, the Turkish strings are chosen.
     */
    private static boolean isTurkish() {
        try {
            return "tr".equalsIgnoreCase(Locale.getDefault().getLanguage());
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static String localize(String tr, String en) {
        return isTurkish() ? tr : en;
    }

    /**
     * Builds the player_api URL from the stored domain and credentials, fetches it with getir and
     * parses epg_listings. It returns an empty list when no domain is stored, the response lacks
     * that array, or anything throws before the loop. An exception partway through the loop keeps
     * the entries already added, and those are still sorted.
     */
    public static List<Prog> saglayici(String sid) {
        List<Prog> liste = new ArrayList<>();
        try {
            String domain = Oturum.oku("domain");
            if (domain == null || domain.isEmpty()) {
                return liste;
            }
            if (!domain.endsWith("/")) {
                domain += "/";
            }
            String u = domain + "player_api.php?username=" + enc(Oturum.oku("username"))
                    + "&password=" + enc(Oturum.oku("password"))
                    + "&action=get_simple_data_table&stream_id=" + enc(sid);
            JSONObject root = new JSONObject(getir(u));
            JSONArray epg = root.optJSONArray("epg_listings");
            if (epg == null) {
                return liste;
            }
            for (int i = 0; i < epg.length(); i++) {
                JSONObject o = epg.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                // Timestamps arrive as strings, and uzun maps missing or non-numeric values to 0
                // so the check below drops the entry.
                long bas = uzun(o.optString("start_timestamp"));
                long son = uzun(o.optString("stop_timestamp"));
                String baslik = coz(o.optString("title"));
                // An entry whose title decodes to empty or whose stop is not after its start is
                // skipped rather than stored.
                if (bas <= 0L || son <= bas || baslik.isEmpty()) {
                    continue;
                }
                liste.add(new Prog(bas, son, baslik, coz(o.optString("description"))));
            }
        } catch (Throwable ignored) {
        }
        sirala(liste);
        return liste;
    }

    /** Paneldeki yayin akisi fonksiyonu. */
    public static List<Prog> panel(Context context, String sid, String ad, long bas, long son) {
        // Posts one channel, the form from Kimlik.kimlikForm and the bas/son window in seconds,
        // then reads the programlar array keyed by sid. A null sid is sent and looked up as the
        // empty string, so the request and the lookup stay in step. Without a context or a
        // non-blank name it returns an empty list without any request.
        List<Prog> liste = new ArrayList<>();
        if (context == null || ad == null || ad.trim().isEmpty()) {
            return liste;
        }
        try {
            JSONObject kanal = new JSONObject();
            kanal.put("sid", sid == null ? "" : sid);
            kanal.put("epg_id", "");
            kanal.put("ad", ad.trim());
            String form = Kimlik.kimlikForm(context)
                    + "&kanallar=" + enc(new JSONArray().put(kanal).toString())
                    + "&bas=" + bas
                    + "&son=" + son;
            String yanit = Adres.gonder("/api/v1/epg", form, 12000);
            JSONObject programlar = new JSONObject(yanit).optJSONObject("programlar");
            JSONArray arr = programlar == null ? null : programlar.optJSONArray(sid == null ? "" : sid);
            if (arr == null) {
                return liste;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                // Panel entries use the short keys b, s, t and a for start, stop, title and
                // description. optLong yields 0 when a key is missing, which the check below
                // rejects.
                long sp = o.optLong("b");
                long ep = o.optLong("s");
                String title = o.optString("t", "").trim();
                if (sp <= 0L || ep <= sp || title.isEmpty()) {
                    continue;
                }
                liste.add(new Prog(sp, ep, title, o.optString("a", "").trim()));
            }
        } catch (Throwable ignored) {
        }
        sirala(liste);
        return liste;
    }

    /**
     * True when at least one programme ends after simdi, meaning something is current or upcoming.
     * An empty list, or one holding only past entries, yields false.
     */
    private static boolean dolu(List<Prog> liste, long simdi) {
        for (Prog p : liste) {
            if (p.son > simdi) {
                return true;
            }
        }
        return false;
    }

    public static List<Prog> akis(Context context, String sid, String ad) {
        long simdi = System.currentTimeMillis() / 1000L;
        List<Prog> saglayiciListe = saglayici(sid);
        if (dolu(saglayiciListe, simdi)) {
            return saglayiciListe;
        }
        // The window runs from six hours back (21600 s) to four days ahead (345600 s). If the
        // panel also returns nothing, the provider list is returned, which may be empty or hold
        // only past programmes.
        List<Prog> panelListe = panel(context, sid, ad, simdi - 21600L, simdi + 345600L);
        return panelListe.isEmpty() ? saglayiciListe : panelListe;
    }

    /**
     * Sorts in place by start time only, and ties keep their order because Collections.sort is
     * stable.
     */
    private static void sirala(List<Prog> liste) {
        Collections.sort(liste, new Comparator<Prog>() {
            @Override
            public int compare(Prog a, Prog b) {
                return Long.compare(a.bas, b.bas);
            }
        });
    }

    /**
     * Midnight of the given instant in the default time zone, in seconds. For example, 14:30 on
     * some day maps to 00:00 of that same day.
     */
    private static long gunBasi(long epoch) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epoch * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Formats a seconds timestamp as 24-hour HH:mm in the default locale.
     */
    private static String saat(long epoch) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(epoch * 1000L));
        } catch (Throwable ignored) {
            return "--:--";
        }
    }

    /**
     * gun and bugun are both day starts from gunBasi, so plain equality compares calendar days.
     * Days other than today and tomorrow show the day of month, month name and weekday in the
     * default locale.
     */
    private static String gunAdi(long gun, long bugun) {
        if (gun == bugun) {
            return localize("Bugün", Dil.en("Today"));
        }
        // 26 saat sonrasi, yaz saati gecislerinde de ertesi gune duser
        long yar = gunBasi(bugun + 93600L);
        if (gun == yar) {
            return localize("Yarın", Dil.en("Tomorrow"));
        }
        try {
            return new SimpleDateFormat("d MMMM EEEE", Locale.getDefault()).format(new Date(gun * 1000L));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Converts dp to pixels for the current display, truncating the fraction.
     */
    private static int toPixels(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Does nothing for a null or finishing activity or a blank sid. The dialog is shown at once
     * with only a progress bar in root, and the worker thread fills root later, so the network
     * calls in akis stay off the UI thread.
     */
    public static void ac(final Activity activity, final String sid, final String ad) {
        try {
            if (activity == null || activity.isFinishing() || sid == null || sid.isEmpty()) {
                return;
            }
            final LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            final int pad = toPixels(activity, 16);
            root.setPadding(pad, toPixels(activity, 8), pad, 0);
            final ProgressBar bekle = new ProgressBar(activity);
            LinearLayout.LayoutParams bekleLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bekleLp.gravity = Gravity.CENTER_HORIZONTAL;
            bekleLp.topMargin = toPixels(activity, 24);
            bekleLp.bottomMargin = toPixels(activity, 24);
            root.addView(bekle, bekleLp);
            final AlertDialog d = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle((ad != null && !ad.trim().isEmpty() ? ad.trim() + " · " : "")
                            + localize("Yayın akışı", Dil.en("TV guide")))
                    .setView(root)
                    .setNegativeButton(localize("Kapat", Dil.en("Close")), null)
                    .create();
            d.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Prog> liste = akis(activity.getApplicationContext(), sid, ad);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The result is dropped if the dialog was closed or the activity
                                // is finishing while loading.
                                if (d.isShowing() && !activity.isFinishing()) {
                                    doldur(activity, root, liste);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    });
                }
            }, "moonstar-rehber").start();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces the spinner with either a message or a row of day tabs above a list. Each programme
     * ending after today's midnight contributes the day it starts on, with earlier starts clamped
     * to today. For example, a show running from 23:00 yesterday to 01:00 today gives today's tab.
     */
    private static void doldur(final Activity a, LinearLayout root, final List<Prog> hepsi) {
        root.removeAllViews();
        final long simdi = System.currentTimeMillis() / 1000L;
        final long bugun = gunBasi(simdi);
        final List<Long> gunler = new ArrayList<>();
        for (Prog p : hepsi) {
            if (p.son <= bugun) {
                continue;
            }
            long g = gunBasi(Math.max(p.bas, bugun));
            if (!gunler.contains(g)) {
                gunler.add(g);
            }
        }
        Collections.sort(gunler);
        // After sorting, only the five earliest days are kept as tabs.
        while (gunler.size() > 5) {
            gunler.remove(gunler.size() - 1);
        }
        // No tab means nothing ends after today's midnight, so the empty-guide message is shown
        // instead.
        if (gunler.isEmpty()) {
            TextView bos = new TextView(a);
            bos.setText(localize("Bu kanal için yayın akışı bilgisi yok.",
                    Dil.en("No programme guide for this channel.")));
            bos.setTextColor(Color.LTGRAY);
            bos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bos.setPadding(0, toPixels(a, 20), 0, toPixels(a, 20));
            root.addView(bos);
            return;
        }
        final LinearLayout sekmeSatir = new LinearLayout(a);
        sekmeSatir.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView sekmeKaydirma = new HorizontalScrollView(a);
        sekmeKaydirma.setHorizontalScrollBarEnabled(false);
        sekmeKaydirma.addView(sekmeSatir);
        root.addView(sekmeKaydirma, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ListView liste = new ListView(a);
        liste.setDividerHeight(0);
        liste.setItemsCanFocus(false);
        // The list height is fixed at 58% of the screen height so the tab row above it stays
        // visible.
        int h = (int) (a.getResources().getDisplayMetrics().heightPixels * 0.58f);
        root.addView(liste, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h));
        final List<Button> dugmeler = new ArrayList<>();
        // One action per tab, so a click listener can run it by index. runs[0] is the earliest
        // day, which is today whenever any programme overlaps today.
        final Runnable[] runs = new Runnable[gunler.size()];
        for (int gi = 0; gi < gunler.size(); gi++) {
            final int idx = gi;
            final long g = gunler.get(gi);
            final Button sek = new Button(a);
            sek.setAllCaps(false);
            sek.setText(gunAdi(g, bugun));
            sek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            dugmeler.add(sek);
            sekmeSatir.addView(sek);
            runs[idx] = new Runnable() {
                @Override
                public void run() {
                    List<Prog> gun = new ArrayList<>();
                    // b is the next midnight, found as 26 hours ahead normalised by gunBasi. The
                    // tab lists every programme overlapping [g, b), so a show crossing midnight
                    // appears on both days.
                    long b = gunBasi(g + 93600L);
                    for (Prog p : hepsi) {
                        if (p.son <= g || p.bas >= b) {
                            continue;
                        }
                        gun.add(p);
                    }
                    // The selected tab is bold with the highlight colour, and the others return to
                    // normal white.
                    for (int j = 0; j < dugmeler.size(); j++) {
                        dugmeler.get(j).setTypeface(null, j == idx ? Typeface.BOLD : Typeface.NORMAL);
                        dugmeler.get(j).setTextColor(j == idx ? 0xFFFFC107 : Color.WHITE);
                    }
                    liste.setAdapter(new Uyarlayici(a, gun, simdi));
                    // secim is the first programme not yet ended, or 0 when all have ended. On
                    // today's tab the list scrolls to one row before it so the previous show stays
                    // visible; for example, secim 4 selects row 3. Other days start at the top.
                    int secim = 0;
                    for (int j = 0; j < gun.size(); j++) {
                        if (gun.get(j).son > simdi) {
                            secim = j;
                            break;
                        }
                    }
                    liste.setSelection(g == bugun ? Math.max(0, secim - 1) : 0);
                }
            };
            sek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runs[idx].run();
                }
            });
        }
        // Shows the first tab and moves focus to the list so key navigation starts there.
        runs[0].run();
        liste.requestFocus();
    }

    /**
     * Adapter for one day's programmes. simdi is the time when doldur ran, so row colours reflect
     * that moment and not the time a row is redrawn.
     */
    private static final class Uyarlayici extends BaseAdapter {
        private final Context context;
        private final List<Prog> progs;
        private final long simdi;

        Uyarlayici(Context context, List<Prog> progs, long simdi) {
            this.context = context;
            this.progs = progs;
            this.simdi = simdi;
        }

        @Override
        public int getCount() {
            return progs.size();
        }

        @Override
        public Object getItem(int p) {
            return progs.get(p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int pos, View cv, ViewGroup parent) {
            LinearLayout satir;
            TextView saatTv;
            TextView baslikTv;
            TextView aciklamaTv;
            // A recycled row is reused only if it has the two children built below: a time label
            // and a column holding title and description. Otherwise a new row is built.
            if (cv instanceof LinearLayout && ((LinearLayout) cv).getChildCount() == 2) {
                satir = (LinearLayout) cv;
                saatTv = (TextView) satir.getChildAt(0);
                LinearLayout col = (LinearLayout) satir.getChildAt(1);
                baslikTv = (TextView) col.getChildAt(0);
                aciklamaTv = (TextView) col.getChildAt(1);
            } else {
                satir = new LinearLayout(context);
                satir.setOrientation(LinearLayout.HORIZONTAL);
                int pad = toPixels(context, 8);
                satir.setPadding(pad, toPixels(context, 9), pad, toPixels(context, 9));
                saatTv = new TextView(context);
                saatTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                satir.addView(saatTv, new LinearLayout.LayoutParams(
                        toPixels(context, 112),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout col = new LinearLayout(context);
                col.setOrientation(LinearLayout.VERTICAL);
                baslikTv = new TextView(context);
                baslikTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                aciklamaTv = new TextView(context);
                aciklamaTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
                aciklamaTv.setMaxLines(3);
                aciklamaTv.setEllipsize(TextUtils.TruncateAt.END);
                col.addView(baslikTv);
                col.addView(aciklamaTv);
                satir.addView(col, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            Prog p = progs.get(pos);
            // A programme is on air when bas <= simdi < son, and one ending exactly at simdi
            // counts as past. On-air rows get bold text, a play marker and a tinted background,
            // while past rows are greyed.
            boolean yayinda = p.bas <= simdi && simdi < p.son;
            boolean gecmis = p.son <= simdi;
            saatTv.setText(saat(p.bas) + " – " + saat(p.son));
            saatTv.setTextColor(yayinda ? 0xFFFFC107 : gecmis ? 0xFF777777 : 0xFFBBBBBB);
            saatTv.setTypeface(null, yayinda ? Typeface.BOLD : Typeface.NORMAL);
            baslikTv.setText(yayinda ? "▶ " + p.baslik : p.baslik);
            baslikTv.setTextColor(gecmis ? Color.GRAY : Color.WHITE);
            baslikTv.setTypeface(null, yayinda ? Typeface.BOLD : Typeface.NORMAL);
            aciklamaTv.setText(p.aciklama);
            aciklamaTv.setTextColor(gecmis ? 0xFF666666 : 0xFFAAAAAA);
            // The description view is hidden when empty so such rows have no blank second line.
            aciklamaTv.setVisibility(p.aciklama == null || p.aciklama.isEmpty() ? View.GONE : View.VISIBLE);
            satir.setBackgroundColor(yayinda ? 0x337B6CFF : Color.TRANSPARENT);
            return satir;
        }
    }

    /**
     * Trims and parses the string. Null, blank or non-numeric input returns 0.
     */
    private static long uzun(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Decodes Base64 into UTF-8 text and trims it. If decoding throws, the raw input is returned
     * untrimmed.
     */
    private static String coz(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8").trim();
        } catch (Throwable ignored) {
            return s;
        }
    }

    /**
     * A null value is encoded as an empty string, and an encoding failure also yields an empty
     * string.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Runs a GET with a 10 s connect timeout and a 15 s read timeout. For status 400 or above it
     * reads the error stream, so the caller's JSON parse decides what happens. Reading stops once
     * the buffer holds 4,000,000 bytes or more, and disconnect always runs in finally.
     */
    private static String getir(String u) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestProperty("User-Agent", Marka.UA);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) != -1 && bo.size() < 4000000) {
                bo.write(b, 0, n);
            }
            return new String(bo.toByteArray(), "UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
