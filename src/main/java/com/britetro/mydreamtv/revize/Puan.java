package com.britetro.mydreamtv.revize;

import android.widget.TextView;

import java.util.Locale;

/** Afiş başlığına puanı ekler; puanı boş, 0 ya da sayı olmayan öğede başlık olduğu gibi kalır. */
public final class Puan {

    private Puan() {}

    public static void yaz(TextView baslik, String puan) {
        double p;
        try {
            p = Double.parseDouble(puan.trim());
        } catch (Exception e) {
            return;
        }
        if (!(p > 0)) return;
        baslik.setText(baslik.getText() + "  ★\u00A0" + String.format(Locale.ROOT, "%.1f", p));
    }
}
