package com.britetro.mydreamtv.revize;

import android.view.View;
import android.widget.AdapterView;

/**
 * Kategori listesi secimle calisir; OK tusu ya da dokunus ayni ogeyi yeniden secer, boylece
 * secili kategori (ornegin yanlis sifreden sonra) tekrar acilabilir.
 */
public final class KategoriTik {

    private KategoriTik() {
    }

    /** Tiklamayi listenin kurulu secim dinleyicisine iletir. */
    public static void bagla(AdapterView<?> liste) {
        if (liste == null) return;
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterView.OnItemSelectedListener secim = parent.getOnItemSelectedListener();
                if (secim != null) secim.onItemSelected(parent, view, position, id);
            }
        });
    }
}
