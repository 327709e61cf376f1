/*
 * Stores one boolean in a private preferences file and uses it in three places: filmDuzen picks
 * the card layout an adapter inflates, izgara drops the rv_movies grid to one column, and sec
 * shows a two-choice dialog that writes the flag. The readers go through liste, which falls back
 * to the tile setting on any failure. Every resource is looked up by name at runtime, so a missing
 * resource leaves the default in place. A new choice only affects later calls of filmDuzen and
 * izgara; sec itself changes no layout.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.moonstar.player.R;

import java.util.Locale;

/** Film/Dizi görünümü tercihi: karo (afiş) ya da liste (tam ad).
 *  Liste tercihinde ızgara tek sütuna iner. */
public final class Gorunum {
    private static final String PREFS = "moonstar_gorunum";

    private Gorunum() {
    }

    private static SharedPreferences prefs(Context c) {
        // The application context is used so the same preferences file is reached whichever
        // Activity or view context is passed in.
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean liste(Context c) {
        try {
            // The key film_liste is shared with sec; an absent key means tile view.
            return prefs(c).getBoolean("film_liste", false);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Bu Activity Film ya da Dizi ekranı mı? Sınıf adından ayırt ediliyor. */
    private static boolean filmEkrani(Context c) {
        if (!(c instanceof Activity)) {
            return false;
        }
        String n = c.getClass().getSimpleName();
        // Only these two exact simple class names count, so any other Activity, including a
        // subclass with another name, gets the poster card.
        return "MoviesActivity".equals(n) || "SeriesActivity".equals(n);
    }

    /** Adaptörün kart düzeni için: film/dizi ekranında liste tercihiyse liste
     *  kartı, aksi halde afiş kartı. Kaynak yoksa varsayılan afiş kartına düşer. */
    public static int filmDuzen(ViewGroup p) {
        Context c = p.getContext();
        try {
            // The list card needs both conditions; a list preference on any other Activity still
            // yields movie_item.
            if (filmEkrani(c) && liste(c)) {
                int id = c.getResources().getIdentifier("movie_item_liste", "layout", c.getPackageName());
                if (id != 0) {
                    return id;
                }
            }
            int id = c.getResources().getIdentifier("movie_item", "layout", c.getPackageName());
            if (id != 0) {
                return id;
            }
        } catch (Throwable ignored) {
        }
        // Reached only when both name lookups return 0 or throw; the compiled reference is the
        // final fallback.
        return R.layout.movie_item;
    }

    /** Liste tercihiyse ızgarayı tek sütuna indirir (reflection ile). */
    public static void izgara(Activity a) {
        try {
            if (!liste(a)) {
                return;
            }
            int id = a.getResources().getIdentifier("rv_movies", "id", a.getPackageName());
            View g = id == 0 ? null : a.findViewById(id);
            if (g == null) {
                return;
            }
            // setNumColumns is found by reflection, so a grid view without that method is left
            // unchanged.
            g.getClass().getMethod("setNumColumns", int.class).invoke(g, 1);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isTurkish() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /** Film görünümü seçimi menüsü. */
    public static void sec(final Activity a) {
        try {
            String tit = isTurkish() ? "Film g\u00f6r\u00fcn\u00fcm\u00fc" : Dil.en("Movie view");
            try {
                int rid = a.getResources().getIdentifier("ms_film_gorunum", "string",
                        a.getPackageName());
                if (rid != 0) {
                    tit = a.getString(rid);
                }
            } catch (Throwable ignored) {
            }
            String[] sec = isTurkish()
                    ? new String[]{"Karo (afi\u015fler)", "Liste (tam ad)"}
                    : new String[]{Dil.en("Tiles (posters)"), Dil.en("List (full titles)")};
            new AlertDialog.Builder(a, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(tit)
                    .setSingleChoiceItems(sec, liste(a) ? 1 : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            d.dismiss();
                            // Row 1 stores list and any other row stores tiles; apply writes to
                            // disk asynchronously.
                            prefs(a).edit().putBoolean("film_liste", i == 1).apply();
                        }
                    })
                    .show();
        } catch (Throwable ignored) {
        }
    }
}
