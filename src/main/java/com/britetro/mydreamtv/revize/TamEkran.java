/*
 * Paints the navigation bar black on any Activity passed to uygula, and for the three player
 * Activities, matched by simple class name, hides the system bars in sticky immersive mode. A
 * visibility listener re-applies the hiding flags 1.5 seconds after the navigation bar reappears.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Navigasyon çubuğu rengi (her ekranda) + tam ekran (yalnızca oynatıcılar).
 *
 * 1) Her ekranda navigasyon çubuğu siyaha boyanır.
 * 2) Canlı TV, film ve dizi oynatıcılarında sistem çubukları gizlenir; çubuklar görünür olunca
 *    1,5 sn sonra yeniden gizlenir.
 */
public final class TamEkran {
    /**
     * The layout flags lay content out as if the bars were hidden, so showing them briefly does
     * not shift the layout.
     */
    private static final int GIZLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private TamEkran() {
    }

    private static boolean oynatici(Activity act) {
        String s = act.getClass().getSimpleName();
        // Matched by exact simple name, so a subclass with another name is not treated as a
        // player.
        return "LiveActivity".equals(s) || "VodActivity".equals(s) || "VodVlcActivity".equals(s);
    }

    public static void uygula(final Activity act) {
        try {
            Window w = act.getWindow();
            if (w == null) return;
            w.setNavigationBarColor(Color.BLACK); /* her ekranda navigasyon çubuğu siyah */
            if (!oynatici(act)) return; /* tam ekran yalnız oynatıcılarda */
            final View kok = w.getDecorView();
            kok.setSystemUiVisibility(GIZLE);
            kok.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int vis) {
                    // A cleared HIDE_NAVIGATION bit means the navigation bar is visible again.
                    if ((vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        // Every such change schedules its own delayed re-hide on the decor view.
                        kok.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    kok.setSystemUiVisibility(GIZLE);
                                } catch (Throwable ignored) {
                                }
                            }
                        }, 1500);
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }
}
