/*
 * Eko adds a bar-graph audio animation over the player when the activity's intent marks a radio
 * stream. durum is the entry point. It finds or creates a single tagged EkoView inside the
 * player_view FrameLayout and sets the view's playing flag. The view then drives itself: once
 * attached, a Runnable runs every animation frame, steps the bar heights through adim and
 * invalidates, and it stops on detach. onDraw paints gradient bars with peak markers and
 * reflections, and skips drawing while the shutter view is not visible. oynuyor is the only field
 * written from outside the view, and it is volatile.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

import java.util.Random;

/**
 * Radyo yayinlarinda (Intent id == radio_streams) player_view icine ses
 * cubuklari animasyonu cizen bir View ekler.
 */
public final class Eko {

    /**
     * Tag that lets kur find an existing overlay instead of adding a second one on each call.
     */
    private static final String ETIKET = "mh_eko";

    private Eko() {
    }

    /** Oynatma durumunu animasyona iletir; 3 hazir (oynatilabilir) durumudur. */
    public static void durum(Activity a, boolean oynuyor, int durum) {
        try {
            // Nothing is created for a null, finishing or non-radio activity.
            if (a == null || a.isFinishing() || !radyoMu(a)) return;
            EkoView v = kur(a);
            if (v == null) return;
            // Any state other than STATE_READY shows the idle animation, even when oynuyor is true.
            v.oynuyor = oynuyor && durum == Player.STATE_READY;
        } catch (Throwable ignored) {
        }
    }

    private static boolean radyoMu(Activity a) {
        try {
            // A missing intent or extra gives null, which fails the equals check.
            String id = a.getIntent() == null ? null : a.getIntent().getStringExtra("id");
            return "radio_streams".equals(id);
        } catch (Throwable t) {
            return false;
        }
    }

    private static EkoView kur(Activity a) {
        // The id is resolved by name at runtime; 0 means no such id, so no overlay is added.
        int pid = a.getResources().getIdentifier("player_view", "id", a.getPackageName());
        View pv = pid == 0 ? null : a.findViewById(pid);
        // The overlay must fill the player area, so only a FrameLayout parent is accepted.
        if (!(pv instanceof FrameLayout)) return null;
        FrameLayout fl = (FrameLayout) pv;
        View mevcut = fl.findViewWithTag(ETIKET);
        if (mevcut instanceof EkoView) return (EkoView) mevcut;
        EkoView v = new EkoView(a);
        v.setTag(ETIKET);
        int sid = a.getResources().getIdentifier("exo_shutter", "id", a.getPackageName());
        // Kept for onDraw; when null, the bars are always drawn.
        v.shutter = sid == 0 ? null : fl.findViewById(sid);
        // Added as the last child, so it draws above the player's existing children.
        fl.addView(v, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return v;
    }

    /** Kendi kendine cizilen ses cubuklari gorunumu. */
    public static final class EkoView extends View {
        /**
         * Bar count; the three height arrays are sized by it.
         */
        private static final int CUBUK = 36;

        /** Oynatma suruyor mu. */
        volatile boolean oynuyor = false;

        // Cubuklarin anlik (canlandirilmis) ve hedef yukseklikleri (0..1).
        private final float[] yuk = new float[CUBUK];
        /**
         * Targets are refreshed periodically by adim, and yuk eases toward them every frame.
         */
        private final float[] hedef = new float[CUBUK];
        // Pik gostergeleri (yavasca dusen beyaz cizgiler).
        private final float[] tepe = new float[CUBUK];

        private final Random rnd = new Random();
        private final Paint boya = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tepeBoya = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint yansimaBoya = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();

        /**
         * Time of the last target refresh in ms. Starting at 0 makes the first adim pick targets
         * at once.
         */
        private long sonHedef = 0L;
        /**
         * Guards the frame loop so a run after detach stops instead of re-posting.
         */
        private boolean bagli = false;
        /**
         * Size for which the gradient shader was built; -1 forces a build on the first draw.
         */
        private int sonW = -1, sonH = -1;

        View shutter;

        EkoView(Context c) {
            super(c);
            tepeBoya.setColor(Color.WHITE);
            yansimaBoya.setColor(0x337B6CFF);
            // Makes sure onDraw is called for this view.
            setWillNotDraw(false);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            bagli = true;
            // Starts the loop; each run posts itself again for the next frame.
            postOnAnimation(kare);
        }

        @Override
        protected void onDetachedFromWindow() {
            bagli = false;
            // Drops a pending frame. With bagli already false, any frame that still runs returns
            // early.
            removeCallbacks(kare);
            super.onDetachedFromWindow();
        }

        private final Runnable kare = new Runnable() {
            @Override
            public void run() {
                if (!bagli) return;
                adim();
                invalidate();
                postOnAnimation(this);
            }
        };

        private void adim() {
            long now = System.currentTimeMillis();
            boolean op = oynuyor;
            // Playing: new targets every 110 ms, fast easing and tall bars. Idle: every 600 ms,
            // slow easing and low bars.
            long aralik = op ? 110 : 600;          // yeni hedef araligi (ms)
            float uz = op ? 0.22f : 0.06f;         // hedefe yaklasma orani
            float genlik = op ? 0.45f : 0.05f;
            float tab = op ? 0.15f : 0.04f;
            float yavas = 0.012f;                  // pik dusus hizi

            if (now - sonHedef > aralik) {
                sonHedef = now;
                for (int i = 0; i < CUBUK; i++) {
                    if (op) {
                        // Ortadaki cubuklar daha yuksek.
                        float orta = 1f - Math.abs(i - CUBUK / 2f) / (CUBUK / 2f);
                        // orta is 1 at i=18 and 0 at i=0. At i=18 the result is 0.6 times [0.4,
                        // 1.6), giving 0.24 to 0.96. At i=0 it is 0.15 times that factor, giving
                        // 0.06 to 0.24.
                        hedef[i] = Math.min(1f, (tab + genlik * orta) * (0.4f + rnd.nextFloat() * 1.2f));
                    } else {
                        // Idle targets fall in 0.04 to 0.09, giving an even low ripple.
                        hedef[i] = tab + rnd.nextFloat() * genlik;
                    }
                }
            }

            // Cubuklar hedefe akar, pikler yavasca duser.
            for (int i = 0; i < CUBUK; i++) {
                // Exponential easing: from 0 toward 0.5 with uz 0.22, the height goes 0.11, then
                // about 0.196.
                yuk[i] += (hedef[i] - yuk[i]) * uz;
                // A peak jumps up with its bar. Otherwise it falls by 0.012 per frame but never
                // below the bar.
                if (yuk[i] > tepe[i]) tepe[i] = yuk[i];
                else tepe[i] = Math.max(yuk[i], tepe[i] - yavas);
            }
        }

        @Override
        protected void onDraw(Canvas c) {
            super.onDraw(c);
            // Shutter gizliyse (video gorunuyorsa) cizme.
            if (shutter != null && shutter.getVisibility() != View.VISIBLE) return;

            int w = getWidth(), h = getHeight();
            if (w <= 0 || h <= 0) return;
            // The gradient's coordinates depend on h, so it is rebuilt only when the size changes.
            if (w != sonW || h != sonH) {
                sonW = w;
                sonH = h;
                boya.setShader(new LinearGradient(0, h * 0.25f, 0, h * 0.78f,
                        new int[]{0xFFFF6B5E, 0xFF7B6CFF, 0xFF7A0F0E},
                        null, Shader.TileMode.CLAMP));
            }
            float taban = h * 0.78f;            // alt hizasi
            float en = 0.52f * h;               // en yuksek cubuk yuksekligi
            float bosluk = w * 0.08f;           // yan bosluk
            // sl is each bar's slot width. For w=1000, bosluk is 80 and sl is 840/36, about 23.3,
            // so gen is about 14.5.
            float sl = (w - 2 * bosluk) / (float) CUBUK;
            float gen = sl * 0.62f;             // cubuk eni
            float yuvar = gen / 2f;

            for (int i = 0; i < CUBUK; i++) {
                float sol = bosluk + i * sl + (sl - gen) / 2f;
                // The minimum height of gen with radius gen/2 keeps even a silent bar drawn as a
                // circle.
                float hy = Math.max(gen, yuk[i] * en);
                // Ana cubuk.
                r.set(sol, taban - hy, sol + gen, taban);
                c.drawRoundRect(r, yuvar, yuvar, boya);
                // Pik gostergesi.
                float py = taban - Math.max(gen, tepe[i] * en) - gen * 0.6f;
                r.set(sol, py, sol + gen, py + gen * 0.25f);
                c.drawRoundRect(r, yuvar, yuvar, tepeBoya);
                // Yansima.
                float ys = Math.min(hy * 0.35f, h - taban - 2f);
                r.set(sol, taban + 2f, sol + gen, taban + 2f + ys);
                c.drawRoundRect(r, yuvar, yuvar, yansimaBoya);
            }
        }
    }
}
