/*
 * Builds the device identity sent to the backend. mac() reads a hardware address or derives one
 * from ANDROID_ID, then caches it in Prefs. key() hashes ANDROID_ID plus that MAC, and
 * kimlikForm() URL-encodes both with the username and app version. durum() shows a status message
 * from any thread.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.britetro.mydreamtv.utils.Prefs;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/** Cihaz kimliği: panelde kayıtlı MAC + KEY ve arka uca giden form. */
public final class Kimlik {
    private Kimlik() {
    }

    /** Cihazın MAC adresi; ilk okumada "mac_address" olarak saklanır, bulunamazsa "". */
    public static String mac(Context c) {
        String kayitli = Prefs.getString("mac_address");
        // Once a value is cached, no interface is read again, and the stored MAC is reused.
        if (!kayitli.isEmpty()) return kayitli;
        String mac = "";
        // Wired Ethernet is tried before Wi-Fi. The first interface with a six-byte address wins,
        // and an error on one interface moves on to the next.
        for (String ad : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(ad);
                byte[] b = ni == null ? null : ni.getHardwareAddress();
                if (b != null && b.length == 6) {
                    // Each byte becomes two upper-case hex digits, with negative bytes taken as
                    // unsigned, so -1 gives FF.
                    mac = String.format(Locale.ROOT, "%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
                    break;
                }
            } catch (Throwable ignored) {
            }
        }
        if (mac.isEmpty()) {
            String id = androidId(c);
            // Fallback when no interface answered: ANDROID_ID "0123456789abcdef" gives
            // "01:23:45:67:89:AB". An id shorter than 12 characters leaves mac empty.
            if (id.length() >= 12) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < 12; i += 2) s.append(i == 0 ? "" : ":").append(id, i, i + 2);
                mac = s.toString().toUpperCase(Locale.ROOT);
            }
        }
        // Only a non-empty result is cached, so a failed lookup is tried again on the next call.
        if (!mac.isEmpty()) Prefs.putString("mac_address", mac);
        return mac;
    }

    /** Cihaza özgü KEY: ANDROID_ID ile MAC'ten türetilir; kimlik yoksa null. */
    public static String key(Context c) {
        String kaynak = androidId(c) + mac(c);
        if (kaynak.isEmpty()) return null;
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(kaynak.getBytes("UTF-8"));
            StringBuilder s = new StringBuilder();
            // Only the first four digest bytes are kept, giving eight lower-case hex characters.
            for (int i = 0; i < 4; i++) s.append(String.format(Locale.ROOT, "%02x", h[i]));
            return s.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Arka uca giden kimlik formu, başında '&' olmadan. */
    public static String kimlikForm(Context c) {
        String key = key(c);
        // A null key is sent as an empty value. enc turns a null input or a failed encoding into
        // "".
        return "mac=" + enc(mac(c)) + "&key=" + enc(key == null ? "" : key)
                + "&kullanici=" + enc(Prefs.getString("username")) + "&surum=" + enc(Marka.SURUM);
    }

    /** Yükleme ekranında bir durum satırı gösterir; her iş parçacığından çağrılabilir. */
    public static void durum(final Activity a, final String metin) {
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Mesaj.goster(a, metin, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String androidId(Context c) {
        try {
            String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
