/*
 * FilmSecenek works only when the activity's simple class name is VodActivity. kur makes three
 * named buttons reachable by remote-control focus. menu shows a dark four-item dialog. Its labels
 * are Turkish when the device language is tr, and otherwise come from app string resources with
 * English defaults. Choices either pass a value to Altyazi or Hiz, or call the activity's public
 * no-argument methods f0 and g0 by reflection. A missing method is silently skipped.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Film ekrani (VodActivity) icin secenek dugmeleri ve secenek menusu.
 */
public final class FilmSecenek {

    private FilmSecenek() {
    }

    static boolean exoFilm(Activity a) {
        // Matches the exact simple name, so a subclass with another name is not treated as this
        // screen.
        return a != null && "VodActivity" .equals(a.getClass().getSimpleName());
    }

    /** audio/addfav/ratio dugmelerini kumandayla odaklanabilir yapar. */
    public static void kur(Activity a) {
        if (!exoFilm(a)) return;
        try {
            String[] adlar = {"audio_button", "addfav_button", "ratio_button"};
            for (String ad : adlar) {
                int id = a.getResources().getIdentifier(ad, "id", a.getPackageName());
                View v = id == 0 ? null : a.findViewById(id);
                if (v != null) {
                    v.setFocusable(true);
                    // Focusable for D-pad navigation, but a tap does not take focus and clicks at
                    // once.
                    v.setFocusableInTouchMode(false);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Uygulamanin string kaynagini adiyla okur; yoksa varsayilani dondurur. */
    private static String metin(Activity a, String ad, String def) {
        try {
            int id = a.getResources().getIdentifier(ad, "string", a.getPackageName());
            return id != 0 ? a.getString(id) : def;
        } catch (Throwable t) {
            return def;
        }
    }

    /** Aktivitenin parametresiz metodunu yansimayla cagirir; yoksa sessizce gecer. */
    private static void cagir(Activity a, String metod) {
        try {
            // getMethod finds only public methods, including inherited ones.
            Method m = a.getClass().getMethod(metod);
            m.invoke(a);
        } catch (Throwable ignored) {
        }
    }

    private static boolean dilTR() {
        // Compares the language code only, so any tr region matches.
        return Locale.getDefault().getLanguage().equals("tr");
    }

    public static void menu(final Activity a) {
        try {
            // Avoids showing a dialog on an activity that is closing.
            if (a.isFinishing()) return;

            final String[] secenekler = dilTR() ? new String[]{"Ses / dil", "Altyaz\u0131", "Oynatma h\u0131z\u0131", "G\u00f6r\u00fcnt\u00fc oran\u0131"}
                    : new String[]{metin(a, "audio", "Audio"), metin(a, "subtitle", "Subtitle"), Dil.en("Playback speed"),
                    metin(a, "aspect_ratio", "Aspect ratio")};

            new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setItems(secenekler, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) {
                    d.dismiss();
                    // 0: ses/dil, 1: altyazi, 2: oynatma hizi, 3: goruntu orani.
                    if (w == 0) {
                        // Items 0 and 1 both call f0; only the value given to Altyazi.iste
                        // beforehand, 1 or 3, differs.
                        Altyazi.iste(1);
                        cagir(a, "f0");
                    } else if (w == 1) {
                        Altyazi.iste(3);
                        cagir(a, "f0");
                    } else if (w == 2) {
                        Hiz.liste(a);
                    } else {
                        // Any index other than 0 to 2 ends up here.
                        cagir(a, "g0");
                    }
                }
            }).show();
        } catch (Throwable ignored) {
        }
    }
}
