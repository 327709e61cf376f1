/*
 * GeriTusu adds a round back button at the top-left of three player screens, but only on touch
 * devices and never on TV or leanback. kur checks the activity name and the device type, then
 * finds the content FrameLayout. It adds the button once, detected by its tag, and the button
 * calls onBackPressed. Dugme draws a translucent circle with a left arrow and redraws in a lighter
 * colour while pressed.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Dokunmatik cihazlarda oynatici ekranlarinin sol ust kosesine yuvarlak bir
 * geri tusu ekler. TV ve leanback cihazlarda eklenmez.
 */
public final class GeriTusu {

    /**
     * Tag used to detect an already added button, so repeated kur calls add only one.
     */
    private static final String ETIKET = "ms_geri_tusu";

    private GeriTusu() {
    }

    private static boolean oynatici(Activity a) {
        String sin = a.getClass().getSimpleName();
        // Exact simple class names; other activities get no button.
        return "LiveActivity".equals(sin) || "VodActivity".equals(sin) || "VodVlcActivity".equals(sin);
    }

    /** TV ya da leanback degilse ve dokunmatik ekran varsa true. */
    private static boolean dokunmatik(Context c) {
        try {
            UiModeManager um = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
            // TV UI mode or the leanback feature rules the button out even when a touchscreen is
            // reported.
            if (um != null && um.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) return false;
            PackageManager pm = c.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return false;
            return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        } catch (Throwable t) {
            // Any failure means no button.
            return false;
        }
    }

    /**
     * Truncates, so 46 dp at density 1.5 is 69 px.
     */
    private static int dp(Context c, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                c.getResources().getDisplayMetrics());
    }

    public static void kur(final Activity a) {
        try {
            if (!oynatici(a) || !dokunmatik(a)) return;
            // The content root must be a FrameLayout for the gravity-and-margin placement below.
            View content = a.findViewById(android.R.id.content);
            if (!(content instanceof FrameLayout)) return;
            FrameLayout kok = (FrameLayout) content;
            if (kok.findViewWithTag(ETIKET) != null) return; // zaten eklenmis

            Dugme d = new Dugme(a);
            d.setTag(ETIKET);
            // Kept out of D-pad focus so remote navigation never lands on it.
            d.setFocusable(false);
            d.setContentDescription("Geri");
            d.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Goes through the activity's normal back handling, as the hardware back
                        // key would.
                        a.onBackPressed();
                    } catch (Throwable ignored) {
                    }
                }
            });

            // 46 dp square with a 10 dp inset; at density 3 that is 138 px with 30 px margins.
            int bd = dp(a, 46);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(bd, bd, Gravity.TOP | Gravity.START);
            int pad = dp(a, 10);
            lp.leftMargin = pad;
            lp.topMargin = pad;
            kok.addView(d, lp);
            // Moves it to the last child position so it draws over siblings added before it.
            d.bringToFront();
        } catch (Throwable ignored) {
        }
    }

    /** Yari saydam daire uzerinde sola bakan ok cizen dugme. */
    private static final class Dugme extends View {
        private final Paint zemin = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ok = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path yol = new Path();

        Dugme(Context c) {
            super(c);
            zemin.setColor(Color.argb(150, 0, 0, 0));
            ok.setColor(Color.WHITE);
            ok.setStyle(Paint.Style.STROKE);
            ok.setStrokeWidth(dp(c, 3));
            ok.setStrokeCap(Paint.Cap.ROUND);
            ok.setStrokeJoin(Paint.Join.ROUND);
            setClickable(true);
            // Elevation gives a shadow and draws it over siblings with lower elevation.
            setElevation(dp(c, 8));
        }

        @Override
        protected void onDraw(Canvas cv) {
            float w = getWidth(), h = getHeight();
            // The radius is half the smaller side, so the circle fits inside the bounds.
            float r = Math.min(w, h) / 2f;
            float cx = w / 2f, cy = h / 2f;
            cv.drawCircle(cx, cy, r, zemin);

            // Ok: yatay govde ve sol uctaki iki kanat.
            float u = r * 0.42f;
            float kanat = cx - u * 0.1f, uc = cx - u;
            yol.reset();
            yol.moveTo(cx + u, cy);
            yol.lineTo(uc, cy);
            yol.moveTo(kanat, cy - u * 0.9f);
            yol.lineTo(uc, cy);
            yol.lineTo(kanat, cy + u * 0.9f);
            cv.drawPath(yol, ok);
        }

        @Override
        public void setPressed(boolean p) {
            // super keeps the pressed state; invalidate redraws the circle in its new colour.
            super.setPressed(p);
            // Basiliyken zemin rengi degisir.
            zemin.setColor(p ? Color.argb(210, 0x3C, 0x3C, 0x5A) : Color.argb(150, 0, 0, 0));
            invalidate();
        }
    }
}
