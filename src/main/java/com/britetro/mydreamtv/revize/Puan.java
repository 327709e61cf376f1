package com.britetro.mydreamtv.revize;

import android.widget.TextView;

import java.util.Locale;

/** Afiş başlığına puanı ekler; puanı olmayan (0) öğede başlık olduğu gibi kalır. */
public final class Puan {

    private Puan() {}

    public static void yaz(TextView baslik, double puan) {
        if (baslik == null || !(puan > 0)) return;
        baslik.setText(baslik.getText() + "  ★ " + String.format(Locale.ROOT, "%.1f", puan));
    }
}
