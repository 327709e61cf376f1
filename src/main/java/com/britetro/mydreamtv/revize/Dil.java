/*
 * Stores a chosen language in private preferences and applies it across the app. kur, given the
 * Application, applies the saved locale at once and registers lifecycle callbacks that reapply it
 * whenever an activity is created and run other setup calls on creation and resume. sec shows a
 * choice dialog, saves the pick and restarts the app so screens are rebuilt in the new language.
 * kod and en let other code read the active language and get French or German text for English
 * keys.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Dil secimi: cihaz dili ya da TR/EN/FR/DE.
 *
 * Secilen dil her etkinlik olusturulurken uygulanir; degistirilince uygulama yeniden baslatilir.
 */
public final class Dil {

    /**
     * Holds only the "dil" key, set to "", "tr", "en", "fr" or "de".
     */
    private static final String PREFS = "moonstar_dil";

    private Dil() {}

    /**
     * Device default captured by the first kur before any override, so picking device language
     * later can restore it.
     */
    private static Locale deviceLocale;

    private static SharedPreferences p(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Kullanicinin sectigi dili dondurur; "Cihaz dili" seciliyse null. */
    private static Locale secili(Context c) {
        // "" and any unknown value mean device language and give null.
        String k = p(c).getString("dil", "");
        if ("tr".equals(k)) return new Locale("tr", "TR");
        if ("en".equals(k)) return Locale.ENGLISH;
        if ("fr".equals(k)) return Locale.FRENCH;
        if ("de".equals(k)) return Locale.GERMAN;
        return null;
    }

    /** Verilen kaynaklarin yapilandirmasina dili uygular. */
    private static void applyLocale(Resources res, Locale loc) {
        if (res == null || loc == null) return;
        // Copies the current configuration so only the locale changes.
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.setLocale(loc);
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    /** Uygulamaya kur: secili dili hemen ve her etkinlik olusturulurken uygular. */
    public static void kur(Context ctx) {
        // Registering callbacks needs the Application; any other context is ignored.
        if (!(ctx instanceof Application)) return;
        if (deviceLocale == null) deviceLocale = Locale.getDefault();

        Locale su = secili(ctx);
        if (su != null) {
            Locale.setDefault(su);
            applyLocale(ctx.getResources(), su);
        }

        ((Application) ctx).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Reapplied for each activity because each has its own resources; with device language
            // selected nothing is forced.
            @Override public void onActivityCreated(Activity a, Bundle b) {
                Locale loc = secili(a);
                if (loc != null) {
                    Locale.setDefault(loc);
                    applyLocale(a.getResources(), loc);
                }
                TamEkran.uygula(a);
                Hiz.kur(a);
                Acilis.etkinlikAcildi(a);
            }
            // These calls run on every return to an activity, not only on creation.
            @Override public void onActivityResumed(Activity a) {
                TamEkran.uygula(a);
                Hiz.kur(a);
                FilmSecenek.kur(a);
                GeriTusu.kur(a);
            }
            @Override public void onActivityDestroyed(Activity a) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    /** Gecerli dil kodu: tr, fr ya da de; digerlerinde en. */
    public static String kod() {
        // Reads the process default, which kur and sec set, so it follows the chosen language; any
        // other language gives "en".
        String d = Locale.getDefault().getLanguage();
        if ("tr".equals(d) || "fr".equals(d) || "de".equals(d)) return d;
        return "en";
    }

    /** Ingilizce metni gecerli dil fr ya da de ise ceviri tablosundan cevirir. */
    public static String en(String key) {
        String l = kod();
        if (key != null && ("fr".equals(l) || "de".equals(l))) {
            String[] v = Ceviri.TABLO.get(key);
            // Index 0 of a table row holds the French text and index 1 the German; a key without a
            // row comes back unchanged.
            if (v != null) return v["fr".equals(l) ? 0 : 1];
        }
        return key;
    }

    private static String cihazDiliAdi() {
        switch (kod()) {
            case "tr": return "Cihaz dili";
            case "fr": return "Langue de l'appareil";
            case "de": return "Gerätesprache";
            default: return "Device language";
        }
    }

    private static String baslik() {
        switch (kod()) {
            case "tr": return "Dil / Language";
            case "fr": return "Langue / Language";
            case "de": return "Sprache / Language";
            default: return "Language";
        }
    }

    /** Uygulamayi baslangic etkinliginden yeni bir gorevle yeniden acar. */
    private static void yenidenBaslat(Activity a) {
        try {
            Intent it = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
            if (it == null) return;
            // NEW_TASK with CLEAR_TASK starts a fresh task and finishAffinity closes the current
            // screens, so every screen is recreated with the new locale.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            a.startActivity(it);
            a.finishAffinity();
        } catch (Throwable ignored) { }
    }

    public static void sec(Activity act) {
        try {
            final String[] kod = {"", "tr", "en", "fr", "de"};
            final String[] ad = {cihazDiliAdi(), "Türkçe", "English", "Français", "Deutsch"};
            String mevcut = p(act).getString("dil", "");
            int secili = 0;
            // Preselects the row matching the stored code; an unknown code leaves row 0.
            for (int i = 0; i < kod.length; i++) if (kod[i].equals(mevcut)) secili = i;

            new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(baslik())
                    .setSingleChoiceItems(ad, secili, (d, which) -> {
                        d.dismiss();
                        String secim = kod[which];
                        // Picking the current language only closes the dialog, with no restart.
                        if (secim.equals(p(act).getString("dil", ""))) return;

                        // commit() finishes the write before the restart, so the restarted screens
                        // read the new value.
                        p(act).edit().putString("dil", secim).commit();

                        Locale yeni = secili(act);
                        // Device language is restored from the value captured in kur, falling back
                        // to the current default.
                        if (yeni == null) yeni = deviceLocale != null ? deviceLocale : Locale.getDefault();
                        Locale.setDefault(yeni);
                        applyLocale(act.getApplicationContext().getResources(), yeni);

                        yenidenBaslat(act);
                    })
                    .show();
        } catch (Throwable ignored) { }
    }
}
