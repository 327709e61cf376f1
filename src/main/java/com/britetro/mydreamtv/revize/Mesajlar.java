/*
 * Polls the server for messages while an activity is in the foreground and shows them one at a
 * time in a custom dialog. kur registers Application lifecycle callbacks and starts the dongu
 * loop. The callbacks track the resumed activity in onde and count started activities. yokla
 * fetches messages on a worker thread, then posts back to the main handler to replace kuyruk and
 * call siradakiniGoster. Closing a dialog clears acikPencere and schedules the next queued
 * message. kuyruk, onde, acikPencere and pencere are changed only on the main thread, while
 * yokluyor is also cleared from the worker thread.
 */
package com.britetro.mydreamtv.revize;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sunucudan gelen mesajlari gosterir.
 *
 *   - Yalnizca Application baglamiyla ve bir kez kurulur.
 *   - On plandaki aktivite icin her 60 sn'de /api/v1/mesajlar sorulur.
 *   - Gelen mesajlar bir kuyrukta tutulur; her seferde tek pencere acilir,
 *     "okudum" ile kapaninca kuyruktaki siradaki mesaj gosterilir.
 *   - Pencere acikken mesaj alinmaz, yalnizca nabiz gonderilir.
 *   - SplashScreen aktivitesinde yoklama yapilmaz.
 *   - Baslamis aktivite kalmayinca sunucuya cikis bildirilir.
 *
 * Hatalar sessizce yutulur.
 */
public final class Mesajlar {

    private Mesajlar() { }

    /**
     * Interval for dongu. The first loop poll comes one full interval after kur, but each resume
     * also triggers a poll after 1.5 s.
     */
    private static final long ARALIK_MS = 60_000L;
    /**
     * Messages not yet shown, taken from the front. Each successful poll replaces the whole list,
     * so entries left over from an earlier response are dropped.
     */
    private static final List<JSONObject> kuyruk = new ArrayList<>();
    /**
     * The currently resumed activity, or null between a pause and the next resume; dialogs are
     * only opened on it.
     */
    private static android.app.Activity onde;
    private static android.content.Context uyg;
    private static android.os.Handler ana;
    /**
     * True from just before show until the dismiss listener runs; while set, polls become
     * heartbeats and no second dialog opens.
     */
    private static boolean acikPencere;
    /** The open message dialog; dismissed when its activity is destroyed. */
    private static android.app.Dialog pencere;
    /**
     * True while a poll thread is running, so overlapping requests are not started.
     */
    private static boolean yokluyor;
    /**
     * Set only after an Application context passes the check, so an earlier call with a
     * non-Application context leaves kur callable again.
     */
    private static boolean kuruldu;
    /** Baslamis aktivite sayisi -- cikisi tespit etmek icin. */
    private static int baslamis;

    /** Baslamis aktivite kalmadiysa sunucuya cikis bildirir. */
    private static final Runnable cikisBildir = new Runnable() {
        @Override public void run() {
            // Rechecked here because an activity may have started between posting and running.
            if (baslamis > 0) return;
            if (uyg == null) return;
            // Captured into a final local for use by the worker thread.
            final android.content.Context c = uyg;
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        String mac = Kimlik.mac(c);
                        // No exit report is sent when Kimlik.mac gives null or an empty string.
                        if (mac == null || mac.isEmpty()) return;
                        // The response is ignored; the 4 s timeout bounds the thread's lifetime.
                        Adres.gonder("/api/v1/cikis", Kimlik.kimlikForm(c), 4_000);
                    } catch (Throwable ignored) { }
                }
            }, "moonstar-cikis").start();
        }
    };

    /**
     * Yalnizca bir kez ve yalnizca Application baglamiyla kurulur;
     * aktivite yasam dongusunu izlemeye ve yoklama dongusune baslar.
     */
    public static void kur(android.content.Context baglam) {
        if (kuruldu) return;
        if (!(baglam instanceof android.app.Application)) return;
        kuruldu = true;
        uyg = baglam;
        // Main-looper handler, so every posted runnable and lifecycle update runs on the UI
        // thread.
        ana = new android.os.Handler(Looper.getMainLooper());
        final android.app.Application app = (android.app.Application) baglam;
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityStarted(android.app.Activity a) {
                baslamis++;
                // A start within the 2 s window cancels a pending exit report.
                ana.removeCallbacks(cikisBildir);
            }
            @Override public void onActivityResumed(final android.app.Activity a) {
                onde = a;
                // Splash aktivitesinde yoklama baslatma.
                String simpleName = a.getClass().getSimpleName();
                // Matched by simple class name only. onde is still set for the splash activity,
                // but yokla and nabiz also reject this name.
                if (simpleName.equals("SplashScreen")) return;
                // Polls after 1.5 s only if the same activity is still in front, so briefly
                // resumed activities are not polled.
                ana.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Hala ayni aktivite ondeyse yokla.
                        if (onde == a) yokla(a);
                    }
                }, 1_500L);
            }
            @Override public void onActivityPaused(android.app.Activity a) {
                // Only the current front activity clears onde, so a late pause of an older
                // activity does not wipe a newer one.
                if (onde == a) onde = null;
            }
            @Override public void onActivityStopped(android.app.Activity a) {
                // The guard keeps the count from going negative when stops arrive for activities
                // started before the callbacks were registered.
                if (baslamis > 0) baslamis--;
                if (baslamis == 0) {
                    // Removing before posting leaves at most one pending exit report, delayed 2 s.
                    ana.removeCallbacks(cikisBildir);
                    ana.postDelayed(cikisBildir, 2_000L);
                }
            }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) {
                if (onde == a) onde = null;
                // A dialog left open by its activity would never report its dismissal.
                if (pencere != null && pencere.getOwnerActivity() == a) pencere.dismiss();
            }
        });
        // Starts the loop; dongu reposts itself, so it never stops once started.
        ana.postDelayed(dongu, ARALIK_MS);
    }

    /** Tekrarlayan yoklama dongusu: ana.postDelayed ile 60 sn'de bir cagrilir. */
    private static final Runnable dongu = new Runnable() {
        @Override public void run() {
            // Skipped while no activity is resumed, but the repost below still happens.
            if (onde != null) {
                yokla(onde);
            }
            ana.postDelayed(this, ARALIK_MS);
        }
    };

    private static boolean tr() {
        // Any language other than "tr" gets the Dil.en text.
        return Locale.getDefault().getLanguage().equals("tr");
    }

    private static String enc(String s) {
        // A null input is encoded as an empty string, and an encoding exception also yields an
        // empty string.
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    /**
     * Pencere acikken mesajlari islemeden sunucuya yalnizca nabiz gonderir.
     */
    private static void nabiz(final android.app.Activity a) {
        // Sends the same request as yokla but discards the reply, so messages in it are not
        // queued.
        if (a.getClass().getSimpleName().equals("SplashScreen")) return;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    Adres.gonder("/api/v1/mesajlar", Kimlik.kimlikForm(a), 10_000);
                } catch (Throwable ignored) { }
            }
        }, "moonstar-nabiz").start();
    }

    /**
     * Sunucudan mesajlari ister; gelirse kuyrugu UI thread'inde yeniler
     * ve siradaki mesaji gosterir.
     */
    private static void yokla(final android.app.Activity a) {
        // With a dialog open and no poll running, only a heartbeat is sent.
        if (acikPencere && !yokluyor && a != null) {
            nabiz(a);
            return;
        }
        if (yokluyor || acikPencere || a == null || a.isFinishing()) return;
        // Splash ekraninda yoklama yapma.
        if (a.getClass().getSimpleName().equals("SplashScreen")) return;
        // Set before the thread starts, so a second call in the meantime returns at the check
        // above.
        yokluyor = true;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    String mac = Kimlik.mac(a), key = Kimlik.key(a);
                    // Without identity values the poll ends without a request.
                    if (mac == null || key == null || mac.isEmpty()) { yokluyor = false; return; }
                    String cevap = Adres.gonder("/api/v1/mesajlar",
                            Kimlik.kimlikForm(a), 10_000);
                    // A non-JSON reply throws here. The exception is swallowed, and yokluyor is
                    // then cleared below.
                    JSONObject j = new JSONObject(cevap);
                    if (!"ok".equals(j.optString("durum"))) { yokluyor = false; return; }
                    JSONArray arr = j.optJSONArray("mesajlar");
                    // A missing or empty array returns before the queue is touched, so already
                    // queued messages remain.
                    if (arr == null || arr.length() == 0) { yokluyor = false; return; }
                    // Kuyrugu gelen mesajlarla UI thread'inde yenile
                    final List<JSONObject> yeni = new ArrayList<>();
                    // If any element is not an object, getJSONObject throws and the whole batch is
                    // dropped.
                    for (int i = 0; i < arr.length(); i++) yeni.add(arr.getJSONObject(i));
                    // The queue is replaced on the main thread. For example, a queue of [A, B]
                    // with a reply of [C] becomes [C].
                    ana.post(new Runnable() {
                        @Override public void run() {
                            synchronized (kuyruk) {
                                kuyruk.clear();
                                kuyruk.addAll(yeni);
                            }
                            siradakiniGoster();
                        }
                    });
                } catch (Throwable ignored) { /* sessiz */ }
                // May run before the posted runnable does; the runnable does not depend on this
                // flag.
                yokluyor = false;
            }
        }, "myhero-mesaj").start();
    }

    /** Kuyruktan bir sonraki mesaji cikarir ve pencereyi acar. */
    private static void siradakiniGoster() {
        // Uses the activity in front now, which may differ from the one that was polled.
        final android.app.Activity a = onde;
        if (acikPencere || a == null || a.isFinishing()) return;
        final JSONObject m;
        synchronized (kuyruk) {
            if (kuyruk.isEmpty()) return;
            m = kuyruk.remove(0);
        }
        try {
            // optLong gives 0 when "id" is absent, and that 0 is what okundu reports.
            final long id = m.optLong("id");
            String baslik = m.optString("baslik", "");
            String metin = m.optString("metin", "");

            // Converted to pixels; at density 2.0 this is 40 px.
            int pad = dp(a, 20);
            LinearLayout kutu = new LinearLayout(a);
            kutu.setOrientation(LinearLayout.VERTICAL);
            kutu.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF161D2B);
            bg.setCornerRadius(dp(a, 14));
            bg.setStroke(dp(a, 1), 0xFF7B6CFF);
            kutu.setBackground(bg);

            TextView tbaslik = new TextView(a);
            // An empty title falls back to a localized generic heading.
            tbaslik.setText(baslik.isEmpty()
                    ? (tr() ? "Mesajınız var" : Dil.en("You have a message"))
                    : baslik);
            tbaslik.setTextColor(0xFFFF6B5E);
            tbaslik.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            tbaslik.setTypeface(tbaslik.getTypeface(), Typeface.BOLD);
            tbaslik.setPadding(0, 0, 0, dp(a, 10));
            kutu.addView(tbaslik);

            TextView tmetin = new TextView(a);
            tmetin.setText(metin);
            tmetin.setTextColor(Color.WHITE);
            tmetin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tmetin.setLineSpacing(0, 1.2f);

            // Long text scrolls inside the box. The scroll view and text are made non-focusable so
            // DPAD focus stays on the button.
            ScrollView sv = new ScrollView(a);
            sv.setFocusable(false);
            sv.setFocusableInTouchMode(false);
            tmetin.setFocusable(false);
            sv.addView(tmetin);
            LinearLayout.LayoutParams svp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            svp.bottomMargin = dp(a, 18);
            sv.setLayoutParams(svp);
            kutu.addView(sv);

            final Button dugme = new Button(a);
            dugme.setText(tr() ? "OKUDUM" : Dil.en("I READ IT"));
            dugme.setTextColor(Color.WHITE);
            dugme.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dugme.setTypeface(dugme.getTypeface(), Typeface.BOLD);
            dugme.setAllCaps(true);
            GradientDrawable dbg = new GradientDrawable();
            dbg.setColor(0xFF7B6CFF);
            dbg.setCornerRadius(dp(a, 8));
            dugme.setBackground(dbg);
            dugme.setPadding(dp(a, 28), dp(a, 10), dp(a, 28), dp(a, 10));
            dugme.setFocusable(true);
            LinearLayout.LayoutParams dugmeYer = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dugmeYer.gravity = Gravity.END;
            dugme.setLayoutParams(dugmeYer);
            kutu.addView(dugme);

            // Cancelable, so Back closes the dialog without calling okundu; the dismiss listener
            // still moves to the next message.
            final android.app.AlertDialog d = new android.app.AlertDialog.Builder(a)
                    .setView(kutu)
                    .setCancelable(true)
                    .create();

            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dial) {
                    acikPencere = false;
                    pencere = null;
                    // Otomatik olarak kuyruktaki bir sonraki mesaji goster.
                    ana.postDelayed(new Runnable() {
                        @Override public void run() { siradakiniGoster(); }
                    }, 400L);
                }
            });

            dugme.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The read report is started before dismissing, and it carries the id captured
                    // for this message.
                    okundu(a, id);
                    d.dismiss();
                }
            });

            dugme.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean f) {
                    v.animate().scaleX(f ? 1.08f : 1f).scaleY(f ? 1.08f : 1f)
                            .setDuration(120).start();
                }
            });

            // Flags are set before show, so polls arriving now send only heartbeats.
            acikPencere = true;
            pencere = d;
            // Lets onActivityDestroyed match this dialog to its activity and dismiss it.
            d.setOwnerActivity(a);
            d.show();

            try {
                Window w = d.getWindow();
                if (w != null) {
                    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int capW = dp(a, 620);
                    // Width is min(620 dp, 80% of the screen). At density 2.0, a 1920 px screen
                    // gives min(1240, 1536) = 1240, and a 1280 px screen gives min(1240, 1024) =
                    // 1024.
                    int maxW = (int) (a.getResources().getDisplayMetrics().widthPixels * 0.80f);
                    w.setLayout(Math.min(capW, maxW), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dugme.requestFocus();
                // Focus is requested again after the pending layout pass, so the button ends up
                // focused once the window is laid out.
                dugme.post(new Runnable() {
                    @Override public void run() { dugme.requestFocus(); }
                });
            } catch (Throwable ignored) { }
        } catch (Throwable ignored) {
            // If building the dialog fails, the message already removed from the queue is not
            // shown.
            acikPencere = false;
        }
    }

    private static int dp(android.content.Context c, int v) {
        // Converts dp to pixels; the fraction is truncated by the int cast.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    private static void okundu(final android.app.Activity a, final long id) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    String hizmet = "api/v1/mesaj-okundu",
                            ekIcerik = Kimlik.kimlikForm(a) + "&id=" + id;
                    Adres.gonder("/" + hizmet, ekIcerik, 10_000);
                } catch (Throwable ignored) { }
            }
        }, "myhero-mesaj-okundu").start();
    }
}
