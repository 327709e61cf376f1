/*
 * Sends an HTTP GET or form POST for a path appended to one of several base addresses, falling
 * back across them. The bases come from the TABAN_AYARI system property when it is set, otherwise
 * from TABANLAR. Each request tries first the last base that worked, and remembers the base that
 * answers. A reply counts only if its body starts like JSON and its status is below 500; otherwise
 * the next base is tried, and the last error is thrown when all fail.
 */
package com.britetro.mydreamtv.revize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Adres {

    public static final String[] TABANLAR = {
            "https://media.example"
    };

    /**
     * System property that, when set, replaces TABANLAR (comma-separated bases), so runs and tests
     * can point the app at the stand-in back end in stubs/. Read on every request.
     */
    public static final String TABAN_AYARI = "adres.taban";

    private static String[] tabanlar() {
        String p = System.getProperty(TABAN_AYARI);
        // Example: the property " a , b " becomes ["a", "b"]; an unset or blank property falls
        // back to TABANLAR.
        return p == null || p.trim().isEmpty() ? TABANLAR : p.trim().split("\\s*,\\s*");
    }

    /**
     * volatile, so a base recorded by one request thread is seen by others. It starts as the first
     * base when the class loads.
     */
    private static volatile String aktif = tabanlar()[0];

    private Adres() { }

    public static String aktif() {
        return aktif;
    }

    // Last working base first, then the others
    private static String[] sira() {
        String[] tab = tabanlar();
        // aktif only ever takes values from the bases, so one slot is for it and the loop fills
        // the rest; after the property changes, an aktif no longer listed gives way to the first.
        String son = java.util.Arrays.asList(tab).contains(aktif) ? aktif : tab[0];
        // Example: bases [A, B, C] with aktif B give [B, A, C].
        String[] s = new String[tab.length];
        s[0] = son;
        int i = 1;
        for (String t : tab) {
            if (!t.equals(son)) s[i++] = t;
        }
        return s;
    }

    public static String getir(String yol, int timeoutMs) throws Exception {
        return iste(yol, null, timeoutMs);
    }

    public static String gonder(String yol, String govde, int timeoutMs) throws Exception {
        // A null body becomes "" so the request still goes out as a POST; only getir passes null,
        // which selects GET.
        return iste(yol, govde == null ? "" : govde, timeoutMs);
    }

    private static String iste(String yol, String govde, int timeoutMs) throws Exception {
        Exception son = null;
        for (String taban : sira()) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(taban + yol);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                conn.setRequestProperty("User-Agent", Marka.UA);
                // Redirects are not followed, so a 3xx body is read as is and must itself look
                // like JSON to count.
                conn.setInstanceFollowRedirects(false);
                if (govde != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(govde.getBytes("UTF-8"));
                    os.close();
                }
                int kod = conn.getResponseCode();
                // For status 400 and up the error stream is read instead. A 4xx reply with a
                // JSON-like body is therefore returned as success.
                InputStream is = kod < 400 ? conn.getInputStream() : conn.getErrorStream();
                String yanit = oku(is);
                String kirpik = yanit.trim();
                // Only the first non-blank character is checked, so any body starting with { or [
                // passes.
                if (!kirpik.startsWith("{") && !kirpik.startsWith("["))
                    throw new Exception("JSON değil (" + kod + ") " + taban);
                if (kod >= 500)
                    throw new Exception("sunucu hatası " + kod);
                // Only a base that passed both checks becomes aktif, so the next sira puts it
                // first.
                aktif = taban;
                return yanit;
            } catch (Exception e) {
                son = e;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        // son holds the error from the last base tried.
        throw son == null ? new Exception("adres yok") : son;
    }

    private static String oku(InputStream is) throws Exception {
        if (is == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = is.read(b)) != -1) bos.write(b, 0, n);
        return new String(bos.toByteArray(), "UTF-8");
    }
}
