package com.britetro.mydreamtv.revize;

/** Marka sabitleri: sürüm metni ve HTTP kullanıcı ajanı. */
public final class Marka {
    public static final String SURUM = "1.0";
    public static final String UA = "MoonStar/" + SURUM;

    private Marka() {
    }
}
