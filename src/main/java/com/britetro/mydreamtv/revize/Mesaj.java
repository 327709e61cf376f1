/*
 * Builds short on-screen messages styled with centred white text on a rounded, outlined dark
 * background, and sizes every dimension in density-independent pixels through dp. Callers must
 * call show() on the returned toast themselves.
 */
package com.britetro.mydreamtv.revize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Uygulamanın standart çıkan mesaj görünümü: yuvarlak köşeli, çerçeveli
 * özel bir görünümle {@link Toast} üretir.
 */
public final class Mesaj {

    private Mesaj() {
    }

    public static Toast goster(Context ctx, CharSequence metin, int sure) {
        // The plain toast is built first, so it is still returned unchanged if any styling step
        // below throws.
        Toast t = Toast.makeText(ctx, metin, sure);
        try {
            TextView v = new TextView(ctx);
            v.setText(metin);
            v.setTextColor(Color.WHITE);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            v.setGravity(Gravity.CENTER);
            // Sizes pass through dp, so 520 becomes 1040 px on a display with density 2.
            v.setMaxWidth(dp(ctx, 520));
            v.setPadding(dp(ctx, 20), dp(ctx, 12), dp(ctx, 20), dp(ctx, 12));

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6202020);
            bg.setCornerRadius(dp(ctx, 10));
            bg.setStroke(dp(ctx, 1), 0xFF7B6CFF);
            v.setBackground(bg);

            t.setView(v);
            // The toast is anchored at the bottom centre and lifted 56 dp above the edge.
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(ctx, 56));
        } catch (Throwable ignored) {
            // özel görünüm kurulamazsa standart toast yine de döner
        }
        return t;
    }

    /**
     * The pixel value is truncated toward zero, so 1 dp at density 1.5 gives 1 px.
     */
    private static int dp(Context ctx, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }
}
