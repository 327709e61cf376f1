package com.britetro.mydreamtv.revize;

import java.lang.reflect.Method;

/**
 * Oynaticidan o an oynatilan videonun cozunurluk ve fps bilgisini yansimayla okur.
 */
public final class Goruntu {

    private Goruntu() {
    }

    /**
     * {@code "1920×1080 · 60 fps"} biciminde metin, okunamazsa {@code ""}.
     */
    public static String metin(Object exoPlayer) {
        // A null player or any reflection failure gives "", never an exception.
        if (exoPlayer == null) return "";
        try {
            // Oynaticinin video formatini donduren metodu.
            Method m = exoPlayer.getClass().getMethod("getVideoFormat");
            Object vf = m.invoke(exoPlayer);
            if (vf == null) return "";
            Class<?> c = vf.getClass();
            int en = c.getField("width").getInt(vf);  // genislik
            int boy = c.getField("height").getInt(vf); // yukseklik
            if (en <= 0 || boy <= 0) return "";
            float fps = c.getField("frameRate").getFloat(vf); // kare hizi
            String s = en + "×" + boy;
            // fps is appended only inside (0, 300), rounded; otherwise only the size is shown.
            // Example: 59.94 shows as "60 fps".
            return fps > 0f && fps < 300f ? s + " · " + Math.round(fps) + " fps" : s;
        } catch (Throwable t) {
            return "";
        }
    }
}
