/*
 * Runs the system VPN consent dialog for Vpn.izinAl, reports the outcome through Vpn.izinSonucu,
 * and finishes without an animation.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

/**
 * Sistemin VPN onay penceresini açan ara Activity; sonucu {@link Vpn#izinSonucu} ile bildirip
 * hemen kapanır.
 */
public class VpnIzin extends Activity {
    @Override
    protected void onCreate(Bundle kaydedilen) {
        super.onCreate(kaydedilen);
        try {
            Intent izin = VpnService.prepare(this);
            if (izin == null) {
                bitir(true, null); // Zaten verilmiş
                return;
            }
            // The request code is not checked in onActivityResult, so any result is treated as the
            // consent answer.
            startActivityForResult(izin, 7);
        } catch (Throwable t) {
            bitir(false, "Bu cihaz VPN onay penceresini açamıyor");
        }
    }

    @Override
    protected void onActivityResult(int istek, int sonuc, Intent veri) {
        super.onActivityResult(istek, sonuc, veri);
        // Only RESULT_OK counts as granted; anything else reports a denial reason.
        bitir(sonuc == RESULT_OK, sonuc == RESULT_OK ? null : "VPN izni verilmedi");
    }

    private void bitir(boolean verildi, String neden) {
        // Reporting before finishing wakes the waiting izinAl thread as soon as possible.
        Vpn.izinSonucu(verildi, neden);
        finish();
        overridePendingTransition(0, 0);
    }
}
