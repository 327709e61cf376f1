/*
 * Handles DPAD keys for two screens and returns true when a key is consumed. izgaraTus keeps
 * up/down focus inside the rv_movies grid. anaTus finds which of the home rows holds focus. On
 * left at a row's leftmost visible item, it moves focus to the vertically closest menu item. On
 * up/down, it walks the rows in array order to the next usable one, focuses the child closest
 * horizontally, and scrolls mh_kaydir to that row's header. Views are looked up by resource name,
 * so an absent id gives null and the handler declines. All positions are compared in screen
 * coordinates.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * DPAD ile odak yönetimi.
 *
 * Film ızgarasında (rv_movies) yukarı/aşağı tuşları odağı ızgara içinde tutar.
 * Ana sayfada yukarı/aşağı tuşları odağı bir sonraki görünür satırın
 * yatayda en yakın öğesine taşır ve başlığına kaydırır; satırın en solundaki
 * öğede sol tuşu odağı dikeyde en yakın menü öğesine verir.
 */
public final class Odak {

    /**
     * Array order defines up/down order, and index i pairs with ANA_BASLIKLAR[i].
     */
    private static final String[] ANA_SATIRLAR = {"rv_son_kanallar", "rv_latest_movies", "rv_latest_series",
            "rv_son_diziler", "rv_son_filmler"};
    /**
     * Must match ANA_SATIRLAR in length and order, since kaydir indexes this array with a row
     * index.
     */
    private static final String[] ANA_BASLIKLAR = {"rv_son_kanallar_textview", "rv_latest_movies_textview",
            "rv_latest_series_textview", "rv_son_diziler_textview", "rv_son_filmler_textview"};
    /**
     * Candidates for receiving focus when leaving a row to the left.
     */
    private static final String[] MENU = {"lil_live", "lil_movies", "lil_series", "lil_settings", "lil_exit"};

    private Odak() {}

    /** rv_movies ızgarasında yukarı/aşağı tuşlarında odağı ızgara içinde tutar. */
    public static boolean izgaraTus(Activity a, KeyEvent e) {
        try {
            // Non-down events return false and pass on to default handling.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
            int kod = e.getKeyCode();
            if (kod != KeyEvent.KEYCODE_DPAD_UP && kod != KeyEvent.KEYCODE_DPAD_DOWN) return false;
            View izgara = bul(a, "rv_movies");
            View odakli = a.getCurrentFocus();
            // When focus is outside the grid, the method returns false and default handling
            // applies.
            if (izgara != null && odakli != null && icinde(izgara, odakli)) {
                int yon = kod == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
                View sonraki = odakli.focusSearch(yon);
                // Izgara dışına çıkacaksa tuşu yut.
                if (sonraki != null && sonraki != odakli && icinde(izgara, sonraki)) {
                    sonraki.requestFocus(yon);
                }
                return true;
            }
        } catch (Throwable ignore) { }
        return false;
    }

    /** Ana sayfa satırlarında yukarı/aşağı/sol tuşlarını işler. */
    public static boolean anaTus(Activity a, KeyEvent e) {
        try {
            if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
            int kod = e.getKeyCode();
            boolean asagi = kod == KeyEvent.KEYCODE_DPAD_DOWN;
            boolean yukari = kod == KeyEvent.KEYCODE_DPAD_UP;
            boolean sola = kod == KeyEvent.KEYCODE_DPAD_LEFT;
            if (!asagi && !yukari && !sola) return false;

            View odakli = a.getCurrentFocus();
            if (odakli == null) return false;

            // 1) Odaklı öğenin bulunduğu satırı (rv_*) bul.
            View[] satirlar = new View[ANA_SATIRLAR.length];
            int kAdet = ANA_SATIRLAR.length;
            int bulunan = -1;
            // No break here: every row is looked up to fill satirlar for the walk below, and the
            // last row containing the focus wins.
            for (int i = 0; i < kAdet; i++) {
                View g = bul(a, ANA_SATIRLAR[i]);
                satirlar[i] = g;
                if (g != null && icinde(g, odakli)) bulunan = i;
            }
            if (bulunan < 0) return false;
            View satir = satirlar[bulunan];

            // --- SOL TUŞU MANTIĞI ---
            if (sola) {
                // Listenin ortalarındaysa varsayılan sol davranışı çalışsın.
                if (!enSolda((ViewGroup) satir, odakli)) return false;
                // Odaklanan öğe satırın en sol elemanı ise menüye odakla.
                View menu = enYakinMenu(a, odakli);
                if (menu != null) {
                    menu.requestFocus(View.FOCUS_LEFT);
                }
                // With no visible menu item the method returns false, and default left handling
                // applies.
                return menu != null;
            }

            // --- AŞAĞI / YUKARI MANTIĞI ---
            int yon = asagi ? +1 : -1;
            // For example, focus in rv_latest_movies (index 1) with down gives target index 2.
            int hedef = bulunan + yon;

            // Uygun öğesi olan ilk görünür satırı ara; sınır aşılırsa tuşu yut.
            while (hedef >= 0 && hedef < kAdet) {
                View s = satirlar[hedef];
                if (s != null && s.getVisibility() == View.VISIBLE) {
                    if (!(s instanceof ViewGroup)) {
                        hedef += yon;
                        continue;
                    }
                    View uygun = enYakinCocuk((ViewGroup) s, odakli);
                    if (uygun != null) {
                        uygun.requestFocus(yon > 0
                                ? View.FOCUS_DOWN : View.FOCUS_UP);
                        // Scrolls to the header of the row that actually took focus, not the first
                        // row tried.
                        kaydir(a, hedef);
                        return true;
                    }
                }
                hedef += yon;
            }
            // Past the first or last row the key is consumed and focus stays where it was.
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /** Odaklı öğenin solunda satırda görünür başka bir öğe yoksa true döner. */
    private static boolean enSolda(ViewGroup satir, View odak) {
        int[] pos = new int[2];
        odak.getLocationOnScreen(pos);
        int minX = pos[0];

        for(int i=0; i<satir.getChildCount(); i++){
            View con = satir.getChildAt(i);
            if(con == odak || con.getVisibility() != View.VISIBLE) continue;
            int[] conPos = new int[2];
            con.getLocationOnScreen(conPos);
            // Only a strictly smaller left edge disqualifies the item, so a sibling at the same x
            // still counts as leftmost. Only current children are checked.
            if(conPos[0] < minX) return false;
        }
        return true;
    }

    /** Odaklı öğeye dikey merkezce en yakın görünür menü öğesini bulur. */
    private static View enYakinMenu(Activity a, View odak) {
        int[] po = new int[2];
        odak.getLocationOnScreen(po);
        // Vertical centre of the focused view.
        int oy = po[1] + (odak.getHeight() / 2);

        View enIyi = null;
        int minFark = Integer.MAX_VALUE;
        for (String id : MENU) {
            View v = bul(a, id);
            if (v == null || v.getVisibility() != View.VISIBLE) continue;
            int[] ep = new int[2];
            v.getLocationOnScreen(ep);
            int myY = ep[1] + (v.getHeight() / 2);
            int fark = Math.abs(myY - oy);
            // Strict comparison: on a tie, the earlier entry in MENU wins.
            if (fark < minFark) {
                minFark = fark;
                enIyi = v;
            }
        }
        return enIyi;
    }

    private static View bul(Activity a, String id) {
        // getIdentifier returns 0 for an unknown name, which becomes null here.
        int k = a.getResources().getIdentifier(id, "id", a.getPackageName());
        return k == 0 ? null : a.findViewById(k);
    }

    /** Satırda yatay merkezi odaklı öğeye en yakın görünür çocuğu döndürür. */
    private static View enYakinCocuk(ViewGroup satir, View odak) {
        int[] po = new int[2];
        odak.getLocationOnScreen(po);
        // For example, focus at x=300 with width 200 has centre 400. A child at x=380 with width
        // 160 has centre 460, a difference of 60.
        int ox = po[0] + odak.getWidth() / 2;
        View enIyi = null;
        int minFark = Integer.MAX_VALUE;
        for (int i = 0; i < satir.getChildCount(); i++) {
            View ch = satir.getChildAt(i);
            if (ch.getVisibility() != View.VISIBLE) continue;
            int[] cp = new int[2];
            ch.getLocationOnScreen(cp);
            int cx = cp[0] + ch.getWidth() / 2;
            int fark = Math.abs(cx - ox);
            if (fark < minFark) {
                minFark = fark;
                enIyi = ch;
            }
        }
        return enIyi;
    }

    /**
     * Walks up the parent chain. The result is also true when cocuk is ust itself.
     */
    private static boolean icinde(View ust, View cocuk) {
        View tara = cocuk;
        while (tara != null) {
            if (tara == ust) return true;
            ViewParent p = tara.getParent();
            tara = (p instanceof View) ? (View) p : null;
        }
        return false;
    }

    private static void kaydir(Activity a, int indeks) {
        View kaydir = bul(a, "mh_kaydir");
        final View baslik = bul(a, ANA_BASLIKLAR[indeks]);
        // Does nothing unless mh_kaydir is a ScrollView and the header exists.
        if (!(kaydir instanceof ScrollView) || baslik == null) return;
        final ScrollView sv = (ScrollView) kaydir;
        sv.post(new Runnable() {
            @Override public void run() {
                // getTop is relative to the header's parent, with an 8 px margin clamped at 0. A
                // top of 12 scrolls to 4, and a top of 5 scrolls to 0.
                try { sv.smoothScrollTo(0, Math.max(0, baslik.getTop() - 8)); }
                catch (Throwable ignore) { }
            }
        });
    }

    /**
     * Verilen görünüme odağı, görünümün kuyruğuna gönderilen bir işle verir.
     */
    public static void odakla(final View v) {
        if (v == null) return;
        try {
            // Posted so focus is requested after pending layout work; any exception is ignored.
            v.post(new Runnable() {
                @Override public void run() {
                    try { v.requestFocus(); } catch (Throwable ignore) { }
                }
            });
        } catch (Throwable ignore) { }
    }

}
