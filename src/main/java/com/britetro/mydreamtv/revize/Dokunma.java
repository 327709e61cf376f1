/*
 * Dokunma swipes a SlidingPaneLayout open or shut, and opens or closes it on a still tap. Both
 * public methods share one set of static gesture state: the touch-down coordinates and two flags.
 * They therefore assume one gesture at a time across every layout. paneYakala decides whether the
 * root layout takes an event. It does so when a horizontal swipe has just toggled the pane, or
 * when a down touch lands left of the content while the pane is closed. paneDokunma handles the
 * events the layout receives, and applies swipes and taps. Any thrown error is swallowed and
 * reported as false.
 */
package com.britetro.mydreamtv.revize;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * SlidingPaneLayout icin dokunma yardimcilari: yeterli yatay kaydirma paneli
 * acar ya da kapatir, hareketsiz tiklama panel disina dokununca paneli kapatir.
 */
public final class Dokunma {

    private Dokunma() {
    }

    /**
     * Start point of the current gesture, written on every ACTION_DOWN and read by both methods
     * and by kaydirmaIsle.
     */
    private static float basX;
    private static float basY;
    private static boolean kaydi;   // bu jestte yeterince hareket oldu mu
    private static boolean islendi; // bu jestte panel acildi/kapandi mi

    /**
     * Converts dp to pixels and truncates; at density 2.0, 40 dp gives 80 px.
     */
    private static int dp(ViewGroup v, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                v.getResources().getDisplayMetrics());
    }

    /**
     * Yatay kaydirma en az 40 dp ve dikey hareketin 1.5 katindan buyukse paneli
     * yonune gore acar ya da kapatir. Bu jestte islem yapildiysa true doner.
     */
    private static boolean kaydirmaIsle(SlidingPaneLayout sp, ViewGroup kok, MotionEvent ev) {
        // After one toggle, later MOVE events report handled without acting again, so a single
        // swipe toggles at most once.
        if (islendi) return true;
        float dx = ev.getX() - basX;
        float dy = ev.getY() - basY;
        // Both negated tests mean |dx| >= 40 dp and |dx| >= 1.5*|dy|. At density 2, dx=100 and
        // dy=50 passes (100 >= 80, 100 >= 75), while dy=70 fails (100 < 105).
        if (!(Math.abs(dx) < dp(kok, 40)) && !(Math.abs(dx) < Math.abs(dy) * 1.5f)) {
            // A rightward swipe only opens a closed pane and a leftward one only closes an open
            // pane. Other cases leave islendi false, so later moves in the same gesture can still
            // act.
            if (!sp.isOpen() && dx > 0f) {
                sp.openPane();
                islendi = true;
                return true;
            }
            if (sp.isOpen() && dx < 0f) {
                sp.closePane();
                islendi = true;
                return true;
            }
        }
        return false;
    }

    /** Olayin panel tarafindan yakalanip yakalanmayacagini belirler. */
    public static boolean paneYakala(ViewGroup kok, MotionEvent ev) {
        // Stays false if anything throws, so the event is not taken.
        boolean yakala = false;
        try {
            if (!(kok instanceof SlidingPaneLayout)) return false;
            SlidingPaneLayout sp = (SlidingPaneLayout) kok;
            // When both panes fit side by side, nothing is ever intercepted.
            if (!sp.isSlideable()) return false;
            int eylem = ev.getActionMasked();
            // The reset has to happen before kaydirmaIsle runs, because it measures from
            // basX/basY.
            if (eylem == MotionEvent.ACTION_DOWN) {
                basX = ev.getX();
                basY = ev.getY();
                kaydi = false;
                islendi = false;
            }
            // A swipe that toggles the pane is taken so children stop receiving that gesture.
            if (eylem == MotionEvent.ACTION_MOVE && kaydirmaIsle(sp, kok, ev)) return true;
            // While the pane is open, every non-swipe event goes on to the children.
            if (sp.isOpen()) return false;
            // pl is the left edge of the second child. With fewer than two children it is 0, so
            // the next test returns false for any x >= 0.
            int pl = kok.getChildCount() > 1 ? kok.getChildAt(1).getLeft() : 0;
            if (ev.getX() >= pl) return false;
            // Only the down event left of the content edge is captured; other actions there return
            // false.
            if (eylem == MotionEvent.ACTION_DOWN) yakala = true;
        } catch (Throwable ignored) {
        }
        return yakala;
    }

    /**
     * Returns true for every event once the root is a SlidingPaneLayout, consuming the whole
     * gesture. It returns false for other roots or on any error.
     */
    public static boolean paneDokunma(ViewGroup kok, MotionEvent ev) {
        try {
            if (!(kok instanceof SlidingPaneLayout)) return false;
            SlidingPaneLayout sp = (SlidingPaneLayout) kok;
            // This 24 dp slop is separate from the 40 dp swipe threshold. A move past 24 dp stops
            // the gesture counting as a tap even if it is too short to toggle.
            int slop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    24, kok.getResources().getDisplayMetrics());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    basX = ev.getX();
                    basY = ev.getY();
                    kaydi = false;
                    islendi = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - basX);
                    float dy = Math.abs(ev.getY() - basY);
                    // kaydi only ever turns true here and stays true until the next ACTION_DOWN.
                    if (dx > slop || dy > slop) kaydi = true;
                    if (sp.isSlideable()) kaydirmaIsle(sp, kok, ev);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!kaydi && !islendi && sp.isSlideable()) {
                        // Hareketsiz tiklama: acik panelin disina dokunmak kapatir,
                        // kapaliyken panel alanina dokunmak acar.
                        int ic = kok.getChildCount() > 0 ? kok.getChildAt(0).getWidth() : 0;
                        // ic is the first child's width. Open: a tap right of it closes. Closed: a
                        // tap left of max(ic, pl) opens, so with ic=300 and pl=120 any x below 300
                        // opens.
                        if (sp.isOpen()) {
                            if (ev.getX() > ic) sp.closePane();
                        } else {
                            int pl = kok.getChildCount() > 1 ? kok.getChildAt(1).getLeft() : 0;
                            if (ev.getX() < Math.max(ic, pl)) sp.openPane();
                        }
                    }
                    break;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
