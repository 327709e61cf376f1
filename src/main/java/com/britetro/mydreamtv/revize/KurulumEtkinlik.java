/*
 * Every status path ends in finish(). Messages go through bildir on the application context, in
 * Turkish when the device language is tr and through Dil.en otherwise.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Locale;

/**
 * PackageInstaller oturumunun sonucunu alır (Guncelle.kur): onay gerekiyorsa sistemin onay
 * ekranını açar, kurulum bittiyse uygulamayı yeniden açar, başarısızsa nedenini gösterip
 * sistem kurucusuna düşer. Görünümü yoktur, hemen kapanır.
 */
public class KurulumEtkinlik extends Activity {

    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    @Override
    protected void onCreate(Bundle kaydedilen) {
        super.onCreate(kaydedilen);
        try {
            // Any error while handling the result is swallowed, so the activity still finishes
            // below.
            isle(getIntent());
        } catch (Throwable ignored) {
        }
        finish();
        // Zero animations, so the brief start and finish do not flash on screen.
        overridePendingTransition(0, 0);
    }

    private void isle(Intent sonuc) {
        // A missing status is treated as a generic failure and takes the last branch.
        int durum = sonuc.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (durum == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent onay = sonuc.getParcelableExtra(Intent.EXTRA_INTENT);
            if (onay == null) return;
            onay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(onay);
            bildir((tr() ? "\"Yükle\"ye basın. " : Dil.en("Press \"Install\". ")) + Guncelle.kapanmaNotu(this));
        } else if (durum == PackageInstaller.STATUS_SUCCESS) {
            // Yeni sürüm kuruldu: izin varsa uygulamayı baştan aç, açılışta "Güncellendi ✓" yazar.
            if (!Guncelle.otomatikAcilir(this)) return;
            // Null when the package has no launcher entry, and then nothing is started.
            Intent ac = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (ac == null) return;
            // CLEAR_TASK together with NEW_TASK drops the old task, so the app starts again from
            // its launcher screen.
            ac.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(ac);
        } else {
            String neden = sonuc.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // Shows the installer's message when there is one, otherwise the numeric status code.
            bildir((tr() ? "Kurulum başarısız: " : Dil.en("Install failed: ")) + (neden == null ? durum : neden));
            // Kullanıcı vazgeçtiyse yeniden sorma; diğer hatalarda sistem kurucusunu dene.
            if (durum != PackageInstaller.STATUS_FAILURE_ABORTED && ApkSaglayici.sistemKurucusu(this)) {
                bildir(tr() ? "Sistem kurucusu açılıyor, \"Yükle\"ye basın. Bitince uygulamayı yeniden açın."
                        : Dil.en("Opening the system installer, press \"Install\". Reopen the app when it finishes."));
            }
        }
    }

    /**
     * The application context lets the toast outlive this activity, which finishes right after.
     * Any failure to show it is ignored.
     */
    private void bildir(String mesaj) {
        try {
            Mesaj.goster(getApplicationContext(), mesaj, Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }
}
