/*
 * Steps a PlayerView's resize mode on each call from fit to fill to zoom and back to fit. It then
 * reports the new mode through Mesaj. The text is Turkish when the default locale language is tr
 * and comes from Dil.en otherwise.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Locale;

/**
 * Görüntü oranını sırayla değiştirir:
 * ORİJİNAL (FIT) -> DOLDUR/YAY (FILL) -> YAKINLAŞTIR (ZOOM) -> ORİJİNAL.
 */
public final class Oran {

    private Oran() {
    }

    /**
     * The locale is read on each call, so a language change applies to the next message.
     */
    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    public static void degistir(Activity ac, PlayerView v) {
        if (v == null) return;
        try {
            int m = v.getResizeMode();
            int sonraki;
            String mesaj;
            if (m == AspectRatioFrameLayout.RESIZE_MODE_FIT) {            // orijinal
                sonraki = AspectRatioFrameLayout.RESIZE_MODE_FILL;        // doldur
                mesaj = tr() ? "Görüntü oranı: Doldur (yay)" : Dil.en("Aspect: Stretch");
            } else if (m == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                sonraki = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;        // yakınlaş
                mesaj = tr() ? "Görüntü oranı: Yakınlaştır (kırp)" : Dil.en("Aspect: Zoom");
            } else {
                sonraki = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                mesaj = tr() ? "Görüntü oranı: Orijinal (sığdır)" : Dil.en("Aspect: Original");
            }
            v.setResizeMode(sonraki);
            // The mode is set before the message, so a null activity still changes it and only
            // skips the toast. Any error is swallowed silently.
            if (ac != null) Mesaj.goster(ac, mesaj, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }
}
