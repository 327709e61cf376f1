/*
 * Checks a server for a newer build of the running package, downloads the APK into the cache
 * directory, checks it against an optional SHA-256 and the installed app's signature, and hands it
 * to PackageInstaller. There are two entry paths. kontrol() polls quietly and downloads in the
 * background through arkaIndir(), recording a ready entry in SharedPreferences that hazirDosya()
 * re-validates. elle(), bound to an injected Update button, queries at once and leads through
 * pencere() and baslat() to a foreground download in indir(). Static fields shared by the UI
 * thread and worker threads coordinate all of this: mesgul blocks overlapping dialogs and checks,
 * arkaIndiriliyor serializes writes to the shared folder, and bekleyen with izinBekleniyor lets
 * kontrol() resume after a permission screen.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britetro.mydreamtv.utils.Oturum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Uygulamanın kendi sunucusundan sürüm denetimi, APK indirme, SHA-256 ve imza
 * doğrulaması ve PackageInstaller oturumuyla kurulum.
 */
public final class Guncelle {

    /**
     * Only static members are used; no instance is ever created.
     */
    private Guncelle() {}

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms. It throttles server queries in kontrol() and repeated
     * install prompts in kurulumaGec().
     */
    private static final long ARALIK  = 6L * 60 * 60 * 1000; // 6 saatte bir
    /**
     * dugmeyiBesle() sets this tag on the relocated "activate_btn" view.
     */
    public  static final String YENILE_ETIKET = "myhero-yenile-dugme";

    /**
     * Start time of the last automatic query. Setting it to 0 after a failed download makes the
     * next kontrol() query again at once.
     */
    private static long    sonKontrol    = 0;
    /**
     * Set while a dialog, query or foreground download is active. kontrol(), kurulumaGec() and
     * elle() return early while it is set.
     */
    private static volatile boolean mesgul = false;
    // Arka plan indirmesi sürerken açıktır; ikinci bir indirmenin başlamasını önler.
    private static volatile boolean arkaIndiriliyor = false;
    // Sunucudan gelen, kurulmayı bekleyen sürüm bilgisi.
    private static JSONObject bekleyen = null;

    // Kullanıcı izin ekranına gönderildiğinde açılır; geri dönülünce kontrol()
    // bekleyen kurulumu sormadan sürdürür.
    private static boolean izinBekleniyor = false;

    /** Süre dolduysa sunucuyu sessizce denetler; yeni sürüm varsa arka planda indirir.
     *  İzin ekranından dönüldüyse bekleyen kurulumu sürdürür. */
    public static void kontrol(final Activity activity) {
        // The steps run in priority order: resuming after a permission screen, then a ready file,
        // then a pending mandatory update, then a throttled server query.
        try {
            // Avoids stacking a second dialog or query on top of one that is already in progress.
            if (mesgul) return;
            // Kullanıcı izin ekranından döndü ve bekleyen bir sürüm var:
            // izin verildiyse kurulumu sormadan sürdür.
            if (izinBekleniyor && bekleyen != null) {
                // The flag is cleared first so a denied permission is not retried forever. If
                // installs are still not allowed, control falls through to the normal steps below.
                izinBekleniyor = false;
                if (kurabilir(activity)) {
                    // Hazır APK varsa doğrudan kuruluma geç, yoksa indir.
                    if (hazirDosya(activity) != null) kurulumaGec(activity, true);
                    else indir(activity, bekleyen);
                    return;
                }
            }
            // A file left by an earlier background download is offered without contacting the
            // server. kesin is false, so the ARALIK throttle in kurulumaGec() applies.
            if (hazirDosya(activity) != null) {
                kurulumaGec(activity, false);
                return;
            }
            // A pending mandatory update restarts its background download without waiting for the
            // interval to pass.
            if (bekleyen != null
                    && bekleyen.optBoolean("zorunlu")
                    && yeniMi(activity, bekleyen)) {
                arkaIndir(activity, bekleyen);
                return;
            }
            long simdi = System.currentTimeMillis();
            // For example, a check 5 hours ago gives 18,000,000 < 21,600,000, so the method
            // returns. The initial 0 lets the first call through.
            if (simdi - sonKontrol < ARALIK) return;
            sonKontrol = simdi;
            // Set before the thread starts, so a second kontrol() call returns at the mesgul check
            // while the query is running.
            mesgul = true;
            new Thread(new Runnable() {
                @Override public void run() {
                    JSONObject o = null;
                    // Any network, HTTP or JSON failure becomes null and is dropped silently on
                    // the UI thread.
                    try { o = sorgula(activity); } catch (Throwable t) { o = null; }
                    final JSONObject sonuc = o;
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Cleared on the UI thread once the query has finished, whatever the
                            // result.
                            mesgul = false;
                            try {
                                // Only a strictly newer build with an acceptable apk path is
                                // remembered and downloaded.
                                if (sonuc != null && yeniMi(activity, sonuc)) {
                                    bekleyen = sonuc;
                                    arkaIndir(activity, sonuc);
                                }
                            } catch (Throwable ignore) {}
                        }
                    });
                }
            }, "myhero-guncelle").start();
        } catch (Throwable ignore) { mesgul = false; }
    }

    /** Sunucudan bu paketin güncelleme bilgisini getirir; durum "ok" değilse null. */
    private static JSONObject sorgula(Activity activity) throws Exception {
        // The server is asked about this package by its package name. The response text is parsed
        // as JSON, and a non-JSON body throws to the caller.
        String yol = "/api/v1/surum?paket=" + activity.getPackageName();
        JSONObject o = new JSONObject(Adres.getir(yol, 10000));
        // optString gives "" when "durum" is missing, so a reply without it is treated as no
        // update.
        if (!"ok".equals(o.optString("durum"))) return null;
        return o;
    }

    /**
     * A reply counts as new only if its versionCode exceeds the installed one and its apk path
     * passes the shape check. A missing versionCode defaults to 0.
     */
    private static boolean yeniMi(Activity activity, JSONObject o) throws Exception {
        int kur = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // Yol güvenliği: yalnızca tek "/" ile başlayan ve özel karakter taşımayan
        // göreli adrese izin ver (// ve URL çözmeye karşı).
        String p = o.optString("apk");
        boolean yolGuvenli = p.startsWith("/") && !p.startsWith("//")
                && p.indexOf('@') < 0 && p.indexOf('\\') < 0;
        return o.optInt("versionCode", 0) > kur && yolGuvenli;
    }

    // Güncelleme metinlerinin dili cihazın dil ayarına bağlıdır.
    private static boolean tr() {
        // Any language other than Turkish gets the English texts passed through Dil.en.
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /**
     * Builds the "update available" dialog from the server reply: the version name, localized
     * notes, the download size and a note about the app closing.
     */
    private static void pencere(final Activity activity, final JSONObject o) {
        boolean zorunlu = o.optBoolean("zorunlu");
        // Notes are read from a per-language key. A missing key leaves out the notes block.
        String notlar = o.optString(tr() ? "notlar_tr" : "notlar_en", "");
        // "boyut" is in bytes and shown in whole MB. For example, 15,728,640 / 1,048,576 gives "15
        // MB", and a missing size shows "0 MB".
        String mesaj = (tr() ? "MoonStar'ın yeni sürümü hazır: " : Dil.en("A new version of MoonStar is available: "))
                + o.optString("versionName")
                + (notlar.isEmpty() ? "" : "\n\n" + notlar)
                + "\n\n" + String.format(Locale.US, "%.0f MB", o.optLong("boyut") / (1024d * 1024d))
                + "\n\n" + kapanmaNotu(activity);

        // Every way of leaving the dialog (Update, Later, cancel) clears this flag again.
        mesgul = true;
        // A mandatory update is not cancelable and has no Later button, so Update is the only way
        // out.
        AlertDialog.Builder b = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(tr() ? "Güncelleme var" : Dil.en("Update available"))
                .setMessage(mesaj)
                .setCancelable(!zorunlu)
                .setPositiveButton(tr() ? "Şimdi güncelle" : Dil.en("Update now"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) {
                        // Cleared before baslat() because baslat() and indir() set it again
                        // themselves.
                        mesgul = false;
                        baslat(activity, o);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface d) { mesgul = false; }
                });
        if (!zorunlu) {
            b.setNegativeButton(tr() ? "Sonra" : Dil.en("Later"), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int w) { mesgul = false; }
            });
        }
        AlertDialog dlg = b.create();
        dlg.show();
        // Focus goes to Update so remote and keyboard users land on it. Failure here is ignored.
        try { dlg.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus(); } catch (Throwable ignore) {}
    }

    /** Kurulum sırasında uygulamanın kapanacağını, kendiliğinden açılıp
     *  açılmayacağına göre anlatan not. */
    static String kapanmaNotu(Activity activity) {
        // The wording depends on whether the app can reopen itself after install, as decided by
        // otomatikAcilir().
        if (otomatikAcilir(activity)) {
            return tr()
                    ? "Kurulum sırasında uygulama birkaç saniye kapanır, bitince kendiliğinden açılıp \"Güncellendi ✓\" yazar."
                    : Dil.en("The app closes for a few seconds during install, then reopens by itself and shows \"Updated ✓\".");
        }
        return tr()
                ? "Kurulum bitince uygulama kapanır. Simgesinden yeniden açın; açılışta \"Güncellendi ✓\" yazar."
                : Dil.en("The app closes when the install finishes. Reopen it from its icon; it will show \"Updated ✓\".");
    }

    /** Uygulamanın "Bu kaynaktan yükleme" izni var mı? */
    private static boolean kurabilir(Activity activity) {
        // This reflects the per-app "install unknown apps" setting that baslat() and izinIste()
        // send the user to.
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Güncelleme bitince uygulama kendiliğinden açılabilir mi? Android 10+'ta
     * bunun için "diğer uygulamaların üzerinde göster" izni gerekir.
     */
    static boolean otomatikAcilir(Activity activity) {
        // Any exception from the check is treated as "cannot reopen".
        try {
            // Below Android 10 this always returns true. From Android 10 it depends on the overlay
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(activity)) return false;
            return true;
        }
        catch (Throwable t) { return false; }
    }

    /**
     * Güncelleme onaylanınca buradan geçer: kurulum izni yoksa izin ister;
     * varsa gerekirse bir kez üstte gösterme iznini sorar, sonra indirir.
     */
    private static void baslat(Activity activity, JSONObject o) {
        // Without install permission, the user is only sent to settings here. The download resumes
        // later from kontrol() through izinBekleniyor and bekleyen.
        if (!kurabilir(activity)) {
            // The dialog is not cancelable, and its only button clears this flag.
            mesgul = true;
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(tr() ? "Bir kez izin gerekli" : Dil.en("One-time permission needed"))
                    .setMessage(tr()
                                ? "Güncellemeyi kurabilmek için açılacak ekranda MoonStar için \"Bu kaynaktan izin ver\" seçeneğini açın, sonra geri tuşuna basın."
                                : Dil.en("On the next screen, turn on \"Allow from this source\" for MoonStar, then press Back."))
                    .setCancelable(false)
                    .setPositiveButton(tr() ? "Ayarları aç" : Dil.en("Open settings"), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            mesgul = false;
                            // When the activity resumes and kontrol() runs, this flag makes it
                            // continue with bekleyen, which elle() set before pencere().
                            izinBekleniyor = true;
                            try {
                                activity.startActivity(new Intent(
                                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:" + activity.getPackageName())));
                            } catch (Throwable t) {
                                // Falls back to the general security settings if the per-app
                                // screen cannot be opened.
                                try { activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS)); }
                                catch (Throwable u) {}
                            }
                        }
                    })
                    .show();
            return;
        }
        // Otomatik yeniden açılma izni yoksa bunu yalnızca bir kez sor.
        final SharedPreferences sp_oto =
                activity.getSharedPreferences("myhero_guncelle", Context.MODE_PRIVATE);
        // The flag is saved before the dialog is shown, so the question is asked once per app
        // data, whether the user opens settings or skips.
        if (!otomatikAcilir(activity) && !sp_oto.getBoolean("ustte_soruldu", false)) {
            sp_oto.edit().putBoolean("ustte_soruldu", true).apply();
            mesgul = true;
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setTitle(tr() ? "Otomatik yeniden açılma" : Dil.en("Automatic reopen"))
                    .setMessage(tr()
                                ? "Güncelleme bitince MoonStar'ın kendiliğinden açılması için açılacak ekranda \"Diğer uygulamaların üzerinde göster\" iznini açıp geri tuşuna basın, sonra tekrar Güncelle'ye basın."
                                : Dil.en("To let MoonStar reopen by itself after updating, turn on \"Display over other apps\" on the next screen, press Back, then press Update again."))
                    .setCancelable(false)
                    .setPositiveButton(tr() ? "İzni aç" : Dil.en("Open settings"),
                            new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            mesgul = false;
                            // After returning from the overlay screen, kontrol() resumes the
                            // pending update without asking again.
                            izinBekleniyor = true;
                            try {
                                activity.startActivity(new Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.getPackageName())));
                            } catch (Throwable t) {
                                // Ayar ekranı açılamadıysa izinsiz indirmeye devam et.
                                izinBekleniyor = false;
                                // If the overlay settings screen is missing, the download
                                // continues without that permission.
                                indir(activity, o);
                            }
                        }
                    })
                    .setNegativeButton(tr() ? "Atla" : Dil.en("Skip"),
                            new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            mesgul = false;
                            // Skipping starts the download right away; the app simply will not
                            // reopen by itself.
                            indir(activity, o);
                        }
                    })
                    .show();
            return;
        }
        // Reached when install permission exists and the overlay question is not needed or was
        // already asked.
        indir(activity, o);
    }

    /** apk'yı önbelleğe indirir, sha256'yı ve imzayı doğrular, sonra kurulumu başlatır. */
    private static void indir(final Activity activity, final JSONObject o) {
        // Shows a non-cancelable progress dialog, then downloads on a worker thread. The result is
        // handed back to the UI thread, which either installs or shows a failure toast.
        mesgul = true;
        // One dp in pixels. On a density of 2 this gives 2, so the padding becomes 48, 32, 48 and
        // 16 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        LinearLayout kap = new LinearLayout(activity);
        kap.setOrientation(LinearLayout.VERTICAL);
        kap.setPadding(dp * 24, dp * 16, dp * 24, dp * 8);
        final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        final TextView yuzde = new TextView(activity);
        yuzde.setText("0 %");
        yuzde.setPadding(0, dp * 8, 0, 0);
        kap.addView(bar);
        kap.addView(yuzde);

        // The dialog cannot be cancelled by the user; it is dismissed only in the result runnable
        // below.
        final AlertDialog dlg = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(tr() ? "Güncelleme indiriliyor…" : Dil.en("Downloading update…"))
                .setView(kap)
                .setCancelable(false)
                .create();
        dlg.show();

        new Thread(new Runnable() {
            @Override public void run() {
                String hata = null;
                File dosya = null;
                try {
                    // This is the same cache folder arkaIndir() uses, which is why the loop below
                    // waits for it.
                    File klasor = new File(activity.getCacheDir(), "guncelleme");
                    // A background download that is still running in this folder is let finish
                    // first. The folder is then emptied, so only one APK ever sits there. This also
                    // removes any background-download file; hazirDosya() then drops its record
                    // because the file is gone.
                    while (arkaIndiriliyor) Thread.sleep(200);
                    // Creates the folder on the first use.
                    klasor.mkdirs();
                    File[] eskiler = klasor.listFiles();
                    if (eskiler != null) for (File e : eskiler) e.delete();
                    // Dosya adı sürüm adından üretilir; sunucudan gelen "apk" yolu
                    // yalnızca indirme adresinde kullanılır.
                    dosya = new File(klasor,
                            "moonstar-" + o.optString("versionName") + ".apk");
                    long bilinen = o.optLong("boyut", -1);
                    // The full address is Adres.aktif() followed by the relative path approved by
                    // yeniMi().
                    URL url = new URL(Adres.aktif() + o.optString("apk"));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    try {
                        // Any status other than 200 aborts the download with an "HTTP <code>"
                        // message.
                        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + c.getResponseCode());
                        InputStream in = c.getInputStream();
                        FileOutputStream out = new FileOutputStream(dosya);
                        byte[] buf = new byte[65536];
                        long indi = 0;
                        int n, son = -1;
                        // The file write and the SHA-256 update see the same bytes in the same
                        // order, so the hash covers exactly what was saved.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                            indi += n;
                            // Without a positive "boyut" value the bar stays at 0 for the whole
                            // download.
                            if (bilinen > 0) {
                                // For example, 5,000,000 of 20,000,000 bytes gives 25. A UI update
                                // is posted only when the whole percentage changes.
                                final int oran = (int) (indi * 100 / bilinen);
                                if (oran != son) {
                                    son = oran;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() { bar.setProgress(oran); yuzde.setText(oran + " %"); }
                                    });
                                }
                            }
                        }
                        // Closed before hashing and the signature check, so the file is complete
                        // on disk when imzaAyni() reads it.
                        out.close();
                        in.close();
                    } finally {
                        // Runs on both success and failure, so the connection is released either
                        // way.
                        c.disconnect();
                    }
                    StringBuilder hex = new StringBuilder();
                    // Each byte becomes two lowercase hex digits, giving a 64-character string.
                    for (byte b : digest.digest()) hex.append(String.format(Locale.US, "%02x", b & 0xff));
                    String beklenen = o.optString("sha256");
                    // Sunucu sağlama değeri verdiyse uyuşmalı.
                    if (beklenen.length() > 0 && !hex.toString().equalsIgnoreCase(beklenen)) {
                        dosya.delete(); throw new Exception("SHA-256");
                    }
                    // The package name and signing certificate must match the installed app, or
                    // the file is deleted.
                    if (!imzaAyni(activity, dosya)) {
                        dosya.delete(); throw new Exception(tr() ? "imza uyuşmuyor" : Dil.en("signature mismatch"));
                    }
                } catch (Throwable t) {
                    // The exception message is kept as the error marker.
                    hata = t.getMessage();
                }
                // sonuc stays null whenever hata holds a message, so only a download without an
                // error reaches kur().
                final File sonuc = hata == null ? dosya : null;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Dismissal errors are ignored so that mesgul is still cleared on the next
                        // line.
                        try { dlg.dismiss(); } catch (Throwable ignore) {}
                        mesgul = false;
                        if (sonuc != null) {
                            kur(activity, sonuc);
                        } else {
                            // Sonraki kontrol beklemeden yeniden denesin.
                            sonKontrol = 0;
                            // The user is told of the failure; the next kontrol() will retry
                            // because sonKontrol was reset.
                            Mesaj.goster(activity,
                                    tr() ? "Güncelleme indirilemedi. Tekrar deneyin."
                                    : Dil.en("Update download failed. Try again."), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, "myhero-indir").start();
    }

    /** Yeni apk aynı paket adını taşıyor ve kurulu uygulamayla AYNI imzayla mı imzalı? */
    private static boolean imzaAyni(Activity activity, File dosya) {
        // Any parsing or lookup error counts as a mismatch.
        try {
            PackageManager pm = activity.getPackageManager();
            // Reads the downloaded archive's manifest and signatures without installing it.
            PackageInfo yeni = pm.getPackageArchiveInfo(dosya.getPath(), PackageManager.GET_SIGNATURES);
            if (yeni == null) return false;
            if (!activity.getPackageName().equals(yeni.packageName)) return false;
            if (yeni.signatures == null || yeni.signatures.length == 0) return false;
            PackageInfo su = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (su.signatures == null || su.signatures.length == 0) return false;
            // Only the first signature of each side is compared, byte for byte.
            return Arrays.equals(yeni.signatures[0].toByteArray(), su.signatures[0].toByteArray());
        } catch (Throwable t) {
            return false;
        }
    }

    // ---------- Arka plan indirmesi ----------

    private static SharedPreferences tercih(Context context) {
        // Uses the application context so the same preference file is reached from any activity.
        // The file name matches the one used in baslat() and kuruldu().
        return context.getApplicationContext()
                .getSharedPreferences("myhero_guncelle", Context.MODE_PRIVATE);
    }

    /** İndirilmiş ve doğrulanmış APK'yı döndürür; yoksa null. */
    static File hazirDosya(Context context) {
        // A ready record is valid only if its version is newer than the installed one, the file
        // exists, and its length equals the recorded length. For example, installed 41, hazir_kod
        // 42 and matching length return the file. Once 42 is installed, the same record is cleared
        // and the file deleted.
        try {
            SharedPreferences sp = tercih(context);
            int kod = sp.getInt("hazir_kod", 0);
            // A code of 0 means no ready record exists.
            if (kod <= 0) return null;

            String yol = sp.getString("hazir_yol", "");
            File dosya = new File(yol);
            int kurulu = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;

            // Hazırlık kaydı geçersizse temizle ve dosyayı sil.
            if (kod <= kurulu || !dosya.isFile()
                    || dosya.length() != sp.getLong("hazir_boyut", -1)) {
                // Removes all five ready keys but keeps son_deneme.
                sp.edit()
                    .remove("hazir_kod").remove("hazir_yol")
                    .remove("hazir_boyut").remove("hazir_zorunlu")
                    .remove("hazir_ad").apply();
                if (dosya.isFile()) dosya.delete();
                return null;
            }
            return dosya;
        } catch (Throwable ignored) {
            // Any failure is reported as "nothing ready".
            return null;
        }
    }

    /**
     * Yeni sürümü arka planda indirir: indir → SHA-256 ve imza denetimi →
     * hazır kaydını yaz. Bittiğinde uygulama ön plandaysa kuruluma geçer.
     */
    private static void arkaIndir(final Activity activity, final JSONObject o) {
        // Downloads into "indiriliyor.part", verifies the hash and signature, renames the file to
        // its final name, then records it for hazirDosya(). When done, it may go straight to
        // installing.
        if (arkaIndiriliyor) return;
        final Context appContext = activity.getApplicationContext();
        try {
            // A still-valid ready file is offered instead of downloading again.
            if (hazirDosya(appContext) != null) {
                kurulumaGec(activity, false);
                return;
            }
        } catch (Throwable ignored) {}

        // Set on the calling thread before the worker starts, so indir() waiting on it cannot
        // empty the folder mid-download.
        arkaIndiriliyor = true;
        new Thread(new Runnable() {
            @Override public void run() {
                boolean bitti = false;
                try {
                    File klasor = new File(appContext.getCacheDir(), "guncelleme");
                    klasor.mkdirs();
                    File[] eski = klasor.listFiles();
                    // Clears earlier files so only one candidate sits in the folder.
                    if (eski != null) for (File e : eski) e.delete();

                    // Writing to a separate part file means the final .apk name appears only after
                    // verification.
                    File gecici = new File(klasor, "indiriliyor.part");
                    File dosya = new File(klasor,
                            "moonstar-" + o.optString("versionName") + ".apk");
                    HttpURLConnection c = (HttpURLConnection)
                            new URL(Adres.aktif() + o.optString("apk"))
                                    .openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    // SHA-256 akış okunurken hesaplanır.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    try {
                        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new Exception("HTTP " + c.getResponseCode());
                        InputStream in = c.getInputStream();
                        FileOutputStream out = new FileOutputStream(gecici);
                        byte[] buf = new byte[65536];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                        }
                        out.close();
                        in.close();
                    } finally {
                        c.disconnect();
                    }

                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest())
                        hex.append(String.format(Locale.US, "%02x", b & 0xff));
                    String beklenen = o.optString("sha256");
                    if (beklenen.length() > 0
                            && !hex.toString().equalsIgnoreCase(beklenen))
                        throw new Exception("SHA-256");
                    // The signature is checked on the part file, before it is renamed.
                    if (!imzaAyni(activity, gecici))
                        throw new Exception("imza");
                    // If the rename fails, the catch below empties the folder and no record is
                    // written.
                    if (!gecici.renameTo(dosya))
                        throw new Exception("rename");

                    // The record is written only after the rename, using the final file's length
                    // so hazirDosya()'s size check matches. Removing son_deneme means the first
                    // install prompt is not throttled.
                    tercih(appContext).edit()
                        .putInt("hazir_kod", o.optInt("versionCode"))
                        .putString("hazir_yol", dosya.getPath())
                        .putLong("hazir_boyut", dosya.length())
                        .putString("hazir_ad", o.optString("versionName"))
                        .putBoolean("hazir_zorunlu", o.optBoolean("zorunlu"))
                        .remove("son_deneme").apply();
                    bitti = true;
                } catch (Throwable t) {
                    // Written from this worker thread so the next kontrol() does not wait ARALIK.
                    sonKontrol = 0; // sonraki kontrol yeniden denesin
                    // Yarım ve doğrulanmamış dosya kurulum adayı olmasın.
                    try {
                        // Empties the folder so a partial or unverified file cannot later pass the
                        // length check.
                        File klasor = new File(appContext.getCacheDir(), "guncelleme");
                        File[] eski = klasor.listFiles();
                        if (eski != null) for (File e : eski) e.delete();
                    } catch (Throwable ignore) {}
                } finally {
                    // Cleared before the UI step, so an indir() waiting in its loop can proceed.
                    arkaIndiriliyor = false;
                }
                if (!bitti) return;
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                // The install starts only while the activity still has focus.
                                // Otherwise the next kontrol() or elle() finds the ready file.
                                if (activity.isFinishing() || !activity.hasWindowFocus())
                                    return;
                                kurulumaGec(activity, false);
                            } catch (Throwable ignore) {}
                        }
                    });
                } catch (Throwable ignore) {}
            }
        }, "moonstar-arka-indir").start();
    }

    /** Hazır APK'yı kurar; kesin ya da zorunlu değilse son denemeden sonra
     *  ARALIK dolmadan yeniden denemez. */
    private static void kurulumaGec(Activity activity, boolean kesin) {
        // kesin = true skips the retry throttle; a mandatory record also bypasses it.
        try {
            if (mesgul) return;
            File hazir = hazirDosya(activity);
            if (hazir == null) return;

            SharedPreferences sp = tercih(activity);
            long simdi = System.currentTimeMillis();

            boolean zorunlu = sp.getBoolean("hazir_zorunlu", false);
            long son = sp.getLong("son_deneme", 0);
            // For example, a last attempt 3 hours ago (10,800,000 ms < 21,600,000) returns early.
            // The simdi >= son test means a clock set backwards does not block installs.
            if (!kesin && !zorunlu && son > 0
                    && simdi >= son && simdi - son < ARALIK) return;

            // If install permission is missing, the user is asked for it and this method returns
            // without installing.
            if (!kurabilir(activity)) {
                // İzin ekranından dönülünce kontrol() kurulumu sürdürebilsin.
                if (bekleyen == null) {
                    // A minimal pending entry makes kontrol()'s resume branch fire, and that
                    // branch then installs the still-ready file with kesin = true.
                    bekleyen = new JSONObject().put(
                            "versionName", sp.getString("hazir_ad", ""));
                }
                izinIste(activity);
                return;
            }
            // The attempt is recorded before kur(), so a failed session is also throttled.
            sp.edit().putLong("son_deneme", simdi).apply();
            kur(activity, hazir);
        } catch (Throwable ignored) {}
    }

    /** Bilinmeyen kaynaklardan kurulum iznini ister. */
    private static void izinIste(final Activity activity) {
        // Cleared only by the button, since the dialog is not cancelable.
        mesgul = true;
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(tr() ? "Bir kez izin gerekli" : Dil.en("One-time permission needed"))
                .setMessage(tr()
                        ? "Güncellemeyi kurabilmek için açılacak ekranda MoonStar için \"Bu kaynaktan izin ver\" seçeneğini açın, sonra geri tuşuna basın."
                        : Dil.en("On the next screen, turn on \"Allow from this source\" for MoonStar, then press Back."))
                .setCancelable(false)
                .setPositiveButton(tr() ? "Ayarları aç" : Dil.en("Open settings"),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            mesgul = false;
                            // Lets kontrol() resume the install when the user comes back from
                            // settings.
                            izinBekleniyor = true;
                            try {
                                activity.startActivity(new Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + activity.getPackageName())));
                            } catch (Throwable t) {
                                try { activity.startActivity(
                                        new Intent(Settings.ACTION_SECURITY_SETTINGS)); }
                                catch (Throwable ignore) {}
                            }
                        }
                    })
                .show();
    }

    /** Onaylı apk'yı PackageInstaller oturumuyla sisteme verir. */
    private static void kur(final Activity activity, File apk) {
        // Copies the APK into a new full-install session and commits it. The installer's status is
        // delivered to KurulumEtkinlik.
        try {
            // Kurulumdan hemen önce kullanıcıya uygulamanın kapanacağını söyle.
            bildir(activity, (tr() ? "Güncelleme kuruluyor. " : Dil.en("Installing update. ")) + kapanmaNotu(activity));

            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // Android 12+: mümkünse kullanıcı onayı istemeden güncelle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // This request is best-effort; any failure is ignored and the system may still ask
                // the user.
                try { params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED); }
                catch (Throwable ignore) {}
            }
            int sid = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sid);
            FileInputStream in = new FileInputStream(apk);
            // The entry is given a fixed name and the file's exact length as its size.
            OutputStream out = session.openWrite("moonstar", 0, apk.length());
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            // fsync makes sure the written bytes are persisted before the stream is closed and the
            // session committed.
            session.fsync(out);
            out.close();
            in.close();

            Intent sonuc = new Intent(activity, KurulumEtkinlik.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // On Android 12+ the PendingIntent must be mutable so the installer can add its status
            // extras to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag |= PendingIntent.FLAG_MUTABLE;
            // Using the session id as the request code keeps PendingIntents for different sessions
            // separate.
            PendingIntent pi = PendingIntent.getActivity(activity, sid, sonuc, flag);
            session.commit(pi.getIntentSender());
            session.close();
        } catch (Throwable t) {
            // Any failure while setting up or committing the session is shown with the exception
            // message.
            Mesaj.goster(activity,
                    (tr() ? "Kurulum başlatılamadı: " : Dil.en("Could not start install: "))
                    + t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sürüm kodu son bilinenden büyükse bir kez "Güncellendi" bildirimi verir.
     * Kayıtlı önceki sürüm yoksa, yalnızca önceden bir "domain" kaydı bulunuyorsa
     * önceki bir kurulum sayılır.
     */
    public static void kuruldu(Activity activity) {
        // Compares the installed versionCode with the one stored on the last run.
        try {
            SharedPreferences sp = activity.getSharedPreferences("myhero_guncelle", 0);
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int simdi = pi.versionCode;
            int onceki = sp.getInt("son_kod", 0);
            // An unchanged version does nothing, so the message appears once per version change.
            if (onceki == simdi) return;
            // The new code is stored before the toast, so a crash in bildir() cannot repeat it.
            sp.edit().putInt("son_kod", simdi).apply();
            // 0 means no earlier run was recorded, such as a first install or cleared data.
            boolean oncekiUygulamaVar = onceki > 0;
            if (!oncekiUygulamaVar) {
                try {
                    // A non-empty "domain" value from Oturum also counts as evidence of an earlier
                    // install.
                    String eskiLisans = Oturum.get("domain");
                    oncekiUygulamaVar = eskiLisans != null && eskiLisans.length() > 0;
                } catch (Throwable ignore) {}
            }
            // For example, 41 → 42 shows the toast. 0 → 42 with no domain stays silent, and a
            // downgrade 42 → 41 is stored silently.
            if (oncekiUygulamaVar && simdi > onceki) {
                bildir(activity, tr() ? "Güncellendi ✓ Sürüm " + pi.versionName
                    : Dil.en("Updated ✓ Version ") + pi.versionName);
            }
        } catch (Throwable ignore) {}
    }

    /** Güncelle düğmesinin elle tetiklediği denetim. */
    public static void elle(final Activity activity) {
        // Unlike kontrol(), this ignores the ARALIK throttle and reports every outcome to the
        // user.
        try {
            if (mesgul) {
                bildir(activity, tr() ? "Güncelleme zaten kontrol ediliyor…" : Dil.en("Already checking…"));
                return;
            }
            // kesin = true, so the son_deneme throttle does not hold back a manual request.
            if (hazirDosya(activity) != null) {
                // İndirme arka planda bitmişse sunucuya sormadan doğrulanmış APK'yı kur.
                kurulumaGec(activity, true);
                return;
            }
            // Set before the worker thread starts, so repeated taps only get the "already
            // checking" toast.
            mesgul = true;
            bildir(activity, tr() ? "Güncelleme kontrol ediliyor…" : Dil.en("Checking for updates…"));
            new Thread(new Runnable() {
                @Override public void run() {
                    JSONObject o = null;
                    try { o = sorgula(activity); } catch (Throwable t) { o = null; }
                    final JSONObject sonuc = o;
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mesgul = false;
                            try {
                                // A manual check also restarts the automatic interval, so
                                // kontrol() does not query again right after.
                                sonKontrol = System.currentTimeMillis();
                                // Nothing is shown if the activity is closing.
                                if (activity.isFinishing()) return;
                                if (sonuc == null) {
                                    bildir(activity, tr() ? "Güncelleme sunucusuna bağlanılamadı."
                                            : Dil.en("Could not reach the update server."));
                                } else if (yeniMi(activity, sonuc)) {
                                    // Kept so that kontrol() can resume after a permission screen
                                    // reached from pencere().
                                    bekleyen = sonuc;
                                    pencere(activity, sonuc);
                                } else {
                                    // The installed version name is shown when no newer build
                                    // exists.
                                    String kurulu = activity.getPackageManager()
                                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                                    bildir(activity, (tr() ? "Uygulama güncel (sürüm "
                                            : Dil.en("App is up to date (version ")) + kurulu + ").");
                                }
                            } catch (Throwable ignore) {}
                        }
                    });
                }
            }, "myhero-guncelle-elle").start();
        } catch (Throwable t) { mesgul = false; }
    }

    // Düğme arka planı: odakta açık renk ve beyaz çerçeve, değilken yarı saydam koyu.
    private static void odakGorunum(View g, boolean odakta, int pad) {
        // Radius is half the padding and the stroke is at least 2 px. For example, pad 16 gives
        // radius 8 and stroke 4.
        try {
            GradientDrawable arka = new GradientDrawable();
            arka.setColor(odakta ? 0xFF7B6CFF : 0xB06A55F0);
            arka.setCornerRadius(pad / 2f);
            if (odakta) {
                arka.setStroke(Math.max(2, pad / 4), Color.WHITE);
            }
            g.setBackground(arka);
        } catch (Throwable ignore) {}
    }

    /**
     * Toast failures are ignored so callers never have to handle them.
     */
    private static void bildir(Activity activity, String mesaj) {
        try { Mesaj.goster(activity, mesaj, Toast.LENGTH_LONG).show(); } catch (Throwable ignore) {}
    }

    /**
     * Builds the standalone corner button used when "activate_btn" is absent.
     */
    private static TextView ustDugme(Activity activity, String yazi, final String etiket,
                                     final int pad, final View.OnClickListener tik) {
        TextView g = new TextView(activity);
        g.setTag(etiket);
        g.setText(yazi); g.setTextColor(Color.WHITE); g.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        g.setPadding(pad * 2, pad, pad * 2, pad);
        // The button can take focus for remote or D-pad navigation but not in touch mode, so a tap
        // clicks it directly.
        g.setFocusable(true); g.setFocusableInTouchMode(false); g.setClickable(true);
        odakGorunum(g, false, pad);
        g.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean odak) {
                odakGorunum(v, odak, pad);
                // Odakta hafifçe büyüt.
                v.animate().scaleX(odak ? 1.12f : 1f).scaleY(odak ? 1.12f : 1f).setDuration(120).start();
            }
        });
        g.setOnClickListener(tik);
        return g;
    }

    /**
     * Güncelle düğmesini görünüm yerleştikten sonra ekler.
     */
    public static void dugmeEkle(final Activity activity) {
        // Posting to the decor view defers placement until the view hierarchy is attached.
        if (activity == null) return;
        try {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override public void run() { dugmeYerlestir(activity); }
            });
        } catch (Throwable ignore) {}
    }

    /** "activate_btn" bulunursa onu yatay bir şeride alıp yanına Güncelle düğmesini
     *  koyar ve true döner; bulunamazsa hiçbir şeyi değiştirmeden false döner. */
    private static boolean dugmeyiBesle(Activity activity, int pad, View.OnClickListener tik) {
        // The id is looked up by name at runtime; 0 means the layout has no such view.
        int kimlik = activity.getResources().getIdentifier("activate_btn", "id", activity.getPackageName());
        final View merkez = kimlik == 0 ? null : activity.findViewById(kimlik);
        // Only a TextView that sits inside a ViewGroup can be moved into the strip.
        if (!(merkez instanceof TextView) || !(merkez.getParent() instanceof ViewGroup)) return false;
        TextView aktifet = (TextView) merkez;
        ViewGroup parent = (ViewGroup) merkez.getParent();
        int index = parent.indexOfChild(merkez);
        ViewGroup.LayoutParams yuvaYerlesim = merkez.getLayoutParams();
        // Read before removal, because removing the view drops its focus.
        boolean odakTasinacak = merkez.hasFocus();

        // Eski düğmenin yerine, onu ve Güncelle düğmesini taşıyan yatay bir şerit konur.
        LinearLayout merkezSerit = new LinearLayout(activity);
        merkezSerit.setOrientation(LinearLayout.HORIZONTAL);
        merkezSerit.setTag("myhero-orta-serit");
        // The strip takes the old view's index, so the sibling order in parent stays the same.
        parent.removeViewAt(index);

        // The strip takes over the original id, so lookups by "activate_btn" now find the strip,
        // while the moved view gets a fresh id.
        aktifet.setId(View.generateViewId());
        aktifet.setTag(YENILE_ETIKET);
        merkezSerit.setId(kimlik);
        if (yuvaYerlesim != null) {
            // Width becomes wrap-content so the strip can fit both buttons.
            yuvaYerlesim.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        parent.addView(merkezSerit, index, yuvaYerlesim);

        Button guncelle = new Button(activity);
        // dugmeYerlestir() checks this tag to avoid adding a second button.
        guncelle.setTag("myhero-guncelle-dugme");
        guncelle.setId(View.generateViewId());
        guncelle.setText(tr() ? "GÜNCELLE" : Dil.en("UPDATE")); guncelle.setAllCaps(false);
        // Text color, size and typeface are copied so the new button matches its neighbour.
        guncelle.setTextColor(aktifet.getTextColors()); guncelle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                aktifet.getTextSize()); guncelle.setTypeface(aktifet.getTypeface());
        try {
            // A new, mutated drawable keeps state changes on one button from showing on the other.
            if (aktifet.getBackground() != null && aktifet.getBackground().getConstantState() != null)
                guncelle.setBackground(aktifet.getBackground().getConstantState().newDrawable().mutate());
        } catch (Throwable ignore) {}
        guncelle.setPadding(aktifet.getPaddingLeft() + pad, aktifet.getPaddingTop(),
                aktifet.getPaddingRight() + pad, aktifet.getPaddingBottom());
        guncelle.setMinWidth(0); guncelle.setMinimumWidth(0); guncelle.setFocusable(true);
        // Removes the press elevation animation. Failure is ignored.
        try { guncelle.setStateListAnimator(null); } catch (Throwable ignore) {}
        guncelle.setOnClickListener(tik);

        LinearLayout.LayoutParams yenile = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The minimum width is six times the text size; for example, 24 px text gives 144 px.
        aktifet.setMinWidth((int) (aktifet.getTextSize() * 6f));
        LinearLayout.LayoutParams guncelleYer = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guncelleYer.leftMargin = pad; guncelleYer.gravity = Gravity.CENTER_VERTICAL;
        yenile.gravity = Gravity.CENTER_VERTICAL;
        merkezSerit.addView(aktifet, yenile);
        merkezSerit.addView(guncelle, guncelleYer);
        // Left and right D-pad moves jump between the two buttons.
        aktifet.setNextFocusRightId(guncelle.getId());
        guncelle.setNextFocusLeftId(aktifet.getId());

        // The moved view gets focus back if it had focus before or is visible.
        if (odakTasinacak || aktifet.getVisibility() == View.VISIBLE) aktifet.requestFocus();
        return true;
    }

    private static void dugmeYerlestir(final Activity activity) {
        try {
            final FrameLayout icerik = activity.findViewById(android.R.id.content);
            if (icerik == null) return;
            // Both button variants carry this tag, so repeated calls add nothing.
            if (icerik.findViewWithTag("myhero-guncelle-dugme") != null) return;
            // 8 dp in pixels; for example, 16 px on a density of 2.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
            View.OnClickListener tik = new View.OnClickListener() {
                @Override public void onClick(View v) { elle(activity); }
            };
            // The corner button below is used only when the strip could not be built.
            if (dugmeyiBesle(activity, pad, tik)) return;
            // "activate_btn" yoksa sağ üst köşeye ayrı bir düğme ekle.
            TextView dugme = ustDugme(activity, tr() ? "Güncelle" : Dil.en("Update"), "myhero-guncelle-dugme", pad, tik);
            FrameLayout.LayoutParams yerlesim = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Placed at the top end of the content frame, inset by pad on both sides.
            yerlesim.gravity = Gravity.TOP | Gravity.END;
            yerlesim.topMargin = pad; yerlesim.rightMargin = pad;
            icerik.addView(dugme, yerlesim);
        } catch (Throwable t) {}
    }
}
