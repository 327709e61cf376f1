package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/** Listelerdeki dizin taşmalarını ve eksik verili çağrıları güvenceye alan ufak yardımcılar. */
public final class Guvenli {
    private Guvenli() {
    }

    /** Güvenli dizin erişimi; boş listede null, sınır dışı dizinde en yakın öğe. */
    public static <T> T al(List<T> list, int poz) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Clamps to the nearest item. For size 3, poz 7 gives index 2 and poz -1 gives index 0;
        // the list is non-empty here, so size - 1 is never negative.
        int i = poz;
        if (i >= list.size()) {
            i = list.size() - 1;
        }
        if (i < 0) {
            i = 0;
        }
        return list.get(i);
    }

    private static boolean isTurkish() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /** Bölüm listesi yüklenmemiş mi? Yüklenmediyse kullanıcıya bekletme uyarısı
     *  gösterir ve true döner (çağıran çıkmalı). */
    public static boolean bolumYok(Activity a, List<?> list) {
        // A null list and an empty list both count as not loaded.
        if (list != null && !list.isEmpty()) {
            return false;
        }
        try {
            Mesaj.goster(a, isTurkish() ? "B\u00f6l\u00fcmler y\u00fckleniyor, l\u00fctfen biraz bekleyin."
                    : Dil.en("Episodes are loading, please wait."), Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
        // Returns true even when the toast fails, so the caller still stops.
        return true;
    }

    /** VOD bağlantısı intent'te yoksa uyarı gösterir, Activity'yi kapatır ve
     *  true döner. */
    public static boolean vodBaglantiYok(Activity a) {
        String link = null;
        try {
            // A missing intent or missing extras count the same as an empty link.
            if (a.getIntent() != null && a.getIntent().getExtras() != null) {
                link = a.getIntent().getExtras().getString("link");
            }
        } catch (Throwable ignored) {
        }
        if (!TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            Mesaj.goster(a, isTurkish() ? "Yay\u0131n bilgisi hen\u00fcz y\u00fcklenmedi, l\u00fctfen tekrar deneyin."
                    : Dil.en("Stream info is not loaded yet, please try again."), Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
        // Finishes even if the toast threw; callers must return at once and not use the Activity
        // further.
        a.finish();
        return true;
    }
}
