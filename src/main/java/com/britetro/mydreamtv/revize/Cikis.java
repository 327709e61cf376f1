/*
 * Handles the back button by requiring two presses within 2000 ms to exit. The first press stores
 * the time in a static field shared by every caller and shows a hint. A second press inside the
 * window returns true and clears the stored time.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.Locale;

/**
 * Revize - cikis: iki basta cikis penceresi.
 *
 * elapsedRealtime kullanir (sistem saatinden etkilenmez).
 */
public final class Cikis {

    private static final long PENCERE_MS = 2000L;
    private static long sonBasis;

    private Cikis() {}

    /**
     * Checks only the language code, so `tr_TR` and `tr_CY` both count as Turkish.
     */
    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /** true donerse cifte basildi -> cagiran kapanmali. */
    public static boolean geri(Activity act) {
        long simdi = SystemClock.elapsedRealtime();
        // Zero means no press is pending. For example, presses at 10000 ms and then 11500 ms
        // differ by 1500 and return true, while a second press at 12500 ms differs by 2500, so the
        // window restarts.
        if (sonBasis != 0 && (simdi - sonBasis) < PENCERE_MS) {
            sonBasis = 0;
            return true;
        }
        sonBasis = simdi;
        // A failure while showing the hint is swallowed, so the press is still recorded.
        try {
            Mesaj.goster(act,
                    tr() ? "Çıkmak için tekrar basın" : Dil.en("Press again to exit"),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
        return false;
    }

}
