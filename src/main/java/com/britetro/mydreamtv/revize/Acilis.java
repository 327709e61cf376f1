/*
 * Decides at start whether to skip the loading step and go straight to MainActivity, and reacts to
 * activities as they open. hizliGec compares the account and timestamp saved in the PREFS file
 * with the current account. A match younger than TAZE_MS starts MainActivity and finishes the
 * caller; otherwise it sets yukleniyor. etkinlikAcildi stamps the account and time when
 * MainActivity appears after a load, and on TV it opens the last channel once, then hides the live
 * screen's menu. yuklemeBozuldu and listeYenile clear the timestamp, and the static flags carry
 * state between these calls.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Method;

public final class Acilis {

    private static final String PREFS = "moonstar_acilis";
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long TAZE_MS = 24L * 60 * 60 * 1000;

    /**
     * True from a start that did not skip loading until etkinlikAcildi next sees MainActivity;
     * only then is a new time recorded.
     */
    private static boolean yukleniyor = false;
    /**
     * Keeps the last-channel attempt to at most once per process, even if MainActivity opens
     * again.
     */
    private static boolean tvDenendi = false;
    // Set while the live screen is opened automatically on TV, so its overlay gets hidden
    private static boolean tvGizle = false;

    private Acilis() { }

    /**
     * Reads the "hesap" string from a separate preferences file. Any failure yields "", which
     * hizliGec treats as no account.
     */
    private static String hesap(Context c) {
        try {
            return c.getApplicationContext()
                    .getSharedPreferences("moonstar_hesap", Context.MODE_PRIVATE)
                    .getString("hesap", "");
        } catch (Throwable t) {
            return "";
        }
    }

    public static boolean hizliGec(Activity a) {
        try {
            SharedPreferences b = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String mevcut = hesap(a);
            long son = b.getLong("zaman", 0L);
            long simdi = System.currentTimeMillis();
            // Fresh only if the account is longer than one character, equals the saved one, and
            // the saved time is positive, not in the future and less than TAZE_MS ago. Example:
            // saved at 1,000,000 with now at 87,400,000 gives a difference equal to TAZE_MS, which
            // is not less, so loading runs. A clock set back before son also fails.
            boolean taze = mevcut.length() > 1
                    && mevcut.equals(b.getString("hesap", null))
                    && son > 0
                    && simdi >= son
                    && (simdi - son) < TAZE_MS;
            if (!taze) {
                yukleniyor = true;
                return false;
            }
            // MainActivity is resolved by name at run time; if it cannot be found, the catch below
            // treats it like a stale cache.
            Class<?> m = Class.forName("com.britetro.mydreamtv.activities.MainActivity");
            a.startActivity(new Intent(a, m));
            a.finish();
            return true;
        } catch (Throwable t) {
            yukleniyor = true;
            return false;
        }
    }

    public static void yuklemeBozuldu(Context c) {
        try {
            yukleniyor = false;
            // Removing only "zaman" makes son read as 0 on the next start, which fails the
            // freshness test while the saved account stays.
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("zaman").apply();
        } catch (Throwable t) {
        }
    }

    public static void listeYenile(Activity a) {
        try {
            yuklemeBozuldu(a);
            try {
                // The text is looked up by name. If it is absent (id 0), the toast is skipped but
                // the restart still happens.
                int rid = a.getResources().getIdentifier(
                        "ms_liste_yenile", "string", a.getPackageName());
                if (rid != 0) {
                    Toast.makeText(a.getApplicationContext(),
                            a.getString(rid) + "…", Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
            }
            Intent launch = a.getPackageManager()
                    .getLaunchIntentForPackage(a.getPackageName());
            if (launch == null) return;
            // CLEAR_TASK with NEW_TASK starts the launch activity in a fresh task. finishAffinity
            // then closes the current activities, so the app restarts from its entry screen.
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(launch);
            a.finishAffinity();
        } catch (Throwable t) {
        }
    }

    private static boolean tv(Context c) {
        try {
            UiModeManager um = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
            return um != null && um.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void etkinlikAcildi(Activity a) {
        try {
            String ad = a.getClass().getSimpleName();
            if ("MainActivity".equals(ad)) {
                // The time is stamped only after a real load, so starts skipped by hizliGec never
                // extend the window; it always counts from the last load.
                if (yukleniyor) {
                    yukleniyor = false;
                    a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString("hesap", hesap(a))
                            .putLong("zaman", System.currentTimeMillis())
                            .apply();
                }
                if (!tvDenendi) {
                    tvDenendi = true;
                    if (tv(a)) sonKanaliAc(a);
                }
            } else if ("LiveActivity".equals(ad)) {
                if (tvGizle) {
                    tvGizle = false;
                    // First call after 1200 ms, then two more 900 ms apart, three calls in all; n
                    // counts them inside this one runnable.
                    final Handler h = new Handler(Looper.getMainLooper());
                    // Calls the screen's hide method a few times while it settles
                    h.postDelayed(new Runnable() {
                        int n = 0;
                        @Override public void run() {
                            try {
                                if (a.isFinishing() || a.isDestroyed()) return;
                                Method m = a.getClass().getDeclaredMethod("hideMenu");
                                m.setAccessible(true);
                                m.invoke(a);
                                if (++n < 3) h.postDelayed(this, 900);
                            } catch (Throwable t) {
                            }
                        }
                    }, 1200);
                }
            }
        } catch (Throwable t) {
        }
    }

    private static void sonKanaliAc(final Activity ana) {
        try {
            SharedPreferences s = ana.getSharedPreferences("myhero_devam", Context.MODE_PRIVATE);
            String id = s.getString("kanal_live_id", null);
            String kat = s.getString("kanal_live_kat", null);
            String kat2 = s.getString("kanal_live_kat2", null);
            // Nothing is opened unless both a channel id and a category are saved.
            if (id == null || id.isEmpty() || kat == null) return;
            // When the saved category is "ms_son" and a second category exists, the second one is
            // written back as the category before the click method runs.
            if ("ms_son".equals(kat) && kat2 != null && !kat2.isEmpty()) {
                s.edit().putString("kanal_live_kat", kat2).apply();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    try {
                        if (ana.isFinishing() || ana.isDestroyed()) return;
                        // Set before the call, so a LiveActivity reported to etkinlikAcildi
                        // afterwards has its menu hidden. It is cleared again if the call throws.
                        tvGizle = true;
                        Method m = ana.getClass().getDeclaredMethod("lilLiveHasClicked");
                        m.setAccessible(true);
                        m.invoke(ana);
                    } catch (Throwable t) {
                        tvGizle = false;
                    }
                }
            }, 350);
        } catch (Throwable t) {
        }
    }
}
