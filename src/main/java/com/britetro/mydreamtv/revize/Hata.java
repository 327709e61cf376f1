/*
 * Installs a process-wide uncaught-exception handler that turns a crash into a text report (app
 * version, OS, device, ABIs, thread name, stack trace), writes it to son_hata.txt in the app's
 * files directory, and tries to send it before the process dies. A report that could not be sent
 * stays on disk, and the next kur call reads it and retries on a background thread. A file is
 * deleted only after gonder sees a reply containing the quoted ok token. Only the first kur call
 * in a process does anything; later calls return at once.
 */
package com.britetro.mydreamtv.revize;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

/** Çökme kaydı: yakalanmamış hata dosyaya yazılır ve hemen gönderilmeye
 *  çalışılır (en fazla 2,5 sn beklenir); gönderilemezse sıradaki açılışta
 *  gönderilir. */
public final class Hata {
    /**
     * Set on the first call so a second kur neither resends the pending report nor wraps the
     * handler again.
     */
    private static boolean kuruldu;

    private Hata() {
    }

    private static File dosya(Context c) {
        return new File(c.getFilesDir(), "son_hata.txt");
    }

    public static void kur(final Context c) {
        if (c == null || kuruldu) {
            return;
        }
        kuruldu = true;

        /* Önceki çökmeyi gönder */
        try {
            // oku runs synchronously here, before the new handler exists, so the pending report is
            // captured before any new crash can overwrite the file.
            gonderBekleyen(c);
        } catch (Throwable ignored) {
        }

        // The previous handler is kept so the platform's normal crash handling still runs after
        // the report is saved.
        final Thread.UncaughtExceptionHandler eski = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    String iz = izYap(c, t, e);
                    // Writing comes first so that if sending fails or times out, the report is
                    // still on disk for the next launch.
                    yaz(c, iz);
                    gonderHemen(c, iz);
                } catch (Throwable ignored) {
                }
                /* Beklediğimiz davranış: mevcut çökme akışına düşmek */
                if (eski != null) {
                    eski.uncaughtException(t, e);
                } else {
                    // With no earlier handler, the process is ended directly instead of running on
                    // after the crash.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });
    }

    private static String izYap(Context c, Thread t, Throwable e) {
        String surum = "?";
        try {
            // If the package lookup fails, the version stays "?".
            surum = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append("surum=").append(surum).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")").append('\n');
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" / ").append(Build.DEVICE).append('\n');
        sb.append("abi=").append(Arrays.toString(Build.SUPPORTED_ABIS)).append('\n');
        sb.append("thread=").append(t != null ? t.getName() : "?").append('\n');
        sb.append('\n').append(Log.getStackTraceString(e));
        return sb.toString();
    }

    private static void yaz(Context c, String iz) {
        try {
            FileOutputStream fos = new FileOutputStream(dosya(c));
            try {
                fos.write(iz.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
        } catch (Throwable ignored) {
        }
    }

    private static String oku(Context c) {
        try {
            File f = dosya(c);
            // An absent, empty or over-200000-byte file yields null, so nothing is sent for it.
            if (!f.exists() || f.length() == 0 || f.length() > 200000) {
                return null;
            }
            byte[] b = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            int n = in.read(b);
            in.close();
            // Only the bytes actually read are decoded; a -1 from read becomes an empty string.
            return new String(b, 0, Math.max(0, n), "UTF-8");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Çökme anında anlık gönderim — çökme işlemine en fazla 2,5 sn bekletir. */
    private static void gonderHemen(final Context c, final String iz) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (gonder(c, iz)) {
                    dosya(c).delete();
                }
            }
        }, "myhero-hata");
        t.start();
        try {
            // The wait is capped at 2500 ms; after that the crash continues, and an unfinished
            // send leaves the file for the next launch.
            t.join(2500);
        } catch (Throwable ignored) {
        }
    }

    private static void gonderBekleyen(final Context c) {
        final String iz = oku(c);
        if (iz == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A crash written meanwhile replaces the file, which then stays for its own send.
                if (gonder(c, iz) && iz.equals(oku(c))) {
                    dosya(c).delete();
                }
            }
        }, "myhero-hata-bekleyen").start();
    }

    private static boolean gonder(Context c, String iz) {
        try {
            String cevap = Adres.gonder("/api/v1/hata",
                    Kimlik.kimlikForm(c) + "&iz=" + enc(iz), 6000);
            // Success requires the reply to contain "ok" in double quotes; any exception,
            // including one from building the form, counts as failure.
            return cevap.contains("\"ok\"");
        } catch (Throwable e) {
            return false;
        }
    }

    private static String enc(String s) {
        try {
            // The whole report is percent-encoded for the iz form field, and null becomes an empty
            // string.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Throwable e) {
            return "";
        }
    }
}
