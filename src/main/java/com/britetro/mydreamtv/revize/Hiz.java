/*
 * Adds a speed button to the top-right of VodActivity and VodVlcActivity screens and applies the
 * chosen rate to the player object the Activity holds in a field. The speed lives in one static
 * field shared by every screen. liste shows the choices, ayarla stores one and forces uygula, and
 * nabiz reapplies it on a timer so a rebuilt player picks it up. uygula picks the player type by
 * Activity class name: libVLC gets setRate, and ExoPlayer gets its PlaybackParameters setter
 * posted to the main thread. pencereKancasi wraps the window callback so touches and keys reveal
 * the button, and goster hides it after 5 s at 1x.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;

/** Film oynatıcılarında oynatma hızı: ExoPlayer (reflection ile iç oynatıcıya
 *  hız parametresi gönderilir) ve libVLC (setRate). Gerekli alan ya da metot
 *  bulunamazsa uygula() false döner ve hız değişmez. */
public final class Hiz {
    private Hiz() {
    }

    /**
     * Being static, the value outlives the Activity, so the next film screen's heartbeat applies
     * the last chosen speed.
     */
    private static volatile float hiz = 1.0f;
    /** Hızın en son uygulandığı (ya da işaretlendiği) oynatıcı. */
    private static Object sonOynatici;
    private static final String ETIKET = "ms_hiz_dugme";
    /**
     * Index 2 is 1x, which liste checks by default.
     */
    private static final float[] HIZLAR = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f, 5f};

    private static boolean isTurkish() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    private static String formatSpeed(float v) {
        // Whole values drop the decimal: 2f gives "2x", while 0.75f gives "0.75x".
        return (v == Math.round(v) ? String.valueOf(Math.round(v)) : String.valueOf(v)) + "x";
    }

    private static boolean film(Activity a) {
        String s = a.getClass().getSimpleName();
        // Only these two exact simple class names get the button; kur returns for any other
        // Activity.
        return "VodActivity".equals(s) || "VodVlcActivity".equals(s);
    }

    /** Film oynatıcısına sağ üst köşede hız düğmesi ekler; düğme zaten varsa
     *  yalnızca yeniden boyar. */
    public static void kur(Activity a) {
        try {
            if (a == null || !film(a)) {
                return;
            }
            FrameLayout decor = a.findViewById(android.R.id.content);
            if (decor == null) {
                return;
            }
            // Reusing the tagged view keeps repeated kur calls from stacking buttons, wrapping the
            // window again or starting a second heartbeat.
            if (decor.findViewWithTag(ETIKET) != null) {
                boya(a, decor.findViewWithTag(ETIKET));
                return;
            }
            TextView b = new TextView(a);
            b.setTag(ETIKET);
            b.setTextColor(Color.WHITE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            b.setTypeface(b.getTypeface(), Typeface.BOLD);
            b.setGravity(Gravity.CENTER);
            // Sizes are converted from dp by hand: at density 2, the padding is 28 by 16 px and
            // the minimum width is 112 px.
            float d = a.getResources().getDisplayMetrics().density;
            int p = (int) (14 * d);
            int py = (int) (8 * d);
            b.setPadding(p, py, p, py);
            b.setMinWidth((int) (56 * d));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liste(a);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.topMargin = p;
            lp.rightMargin = (int) (16 * d);
            // The button is added to the content FrameLayout so it sits over the player's own
            // views.
            decor.addView(b, lp);
            boya(a, b);
            pencereKancasi(a);
            /* Açılışta göster ve oynatıcıyı düzenli yoklamaya başla. */
            goster(a);
            nabiz(a);
        } catch (Throwable ignored) {
        }
    }

    private static TextView dugme(Activity a) {
        try {
            FrameLayout decor = a.findViewById(android.R.id.content);
            View v = decor.findViewWithTag(ETIKET);
            return v instanceof TextView ? (TextView) v : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static void boya(Activity a, TextView b) {
        if (b == null) {
            return;
        }
        float d = a.getResources().getDisplayMetrics().density;
        // Any speed other than 1x gives a filled button with dark text; 1x gives the translucent
        // one with white text.
        final boolean aktif = hiz != 1f;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(aktif ? 0xFF2FD0FF : 0xB0101030);
        bg.setCornerRadius(20 * d);
        bg.setStroke((int) (1.5f * d), 0xFF2FD0FF);
        b.setBackground(bg);
        b.setTextColor(aktif ? 0xFF101030 : Color.WHITE);
        b.setText(formatSpeed(hiz));
    }

    /* Düğmeyi gösterir; her çağrı kendi zaman damgasını etikete yazar, böylece
     * yalnızca son çağrının gizleme görevi geçerli olur. */
    private static void goster(Activity a) {
        final TextView b = dugme(a);
        if (b == null) {
            return;
        }
        b.setVisibility(View.VISIBLE);
        b.bringToFront();
        b.removeCallbacks(null);
        final long an = System.currentTimeMillis();
        // The timestamp goes under a separate tag key, leaving intact the ETIKET tag that
        // findViewWithTag relies on.
        b.setTag(0x7F000001, Long.valueOf(an));
        /* 5 sn sonra gizlenir; yalnızca hız varsayılanda (1x) ise — başka bir
         * hız seçiliyken düğme görünür kalır. */
        b.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Object t = b.getTag(0x7F000001);
                    // Example: calls at 0 s and 3 s post two tasks; the first finds the newer
                    // stamp and does nothing, and the second hides the button at 8 s if the speed
                    // is still 1x.
                    if (t instanceof Long && ((Long) t) == an && hiz == 1f) {
                        b.setVisibility(View.GONE);
                    }
                } catch (Throwable ignored) {
                }
            }
        }, 5000);
    }

    static void liste(final Activity a) {
        try {
            String[] ad = new String[HIZLAR.length];
            // The dialog starts on the 1x row and keeps it if hiz matches none of HIZLAR.
            int sec = 2;
            for (int i = 0; i < HIZLAR.length; i++) {
                ad[i] = formatSpeed(HIZLAR[i]) + (HIZLAR[i] == 1f ? (isTurkish() ? "  (normal)" : Dil.en("  (normal)")) : "");
                // Exact float comparison holds because hiz is only ever assigned from HIZLAR or
                // its 1.0f start.
                if (HIZLAR[i] == hiz) {
                    sec = i;
                }
            }
            new AlertDialog.Builder(a)
                    .setTitle(isTurkish() ? "Oynatma h\u0131z\u0131" : Dil.en("Playback speed"))
                    .setSingleChoiceItems(ad, sec, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // The picked row index maps straight back into HIZLAR.
                            ayarla(a, HIZLAR[which]);
                            dlg.dismiss();
                        }
                    })
                    .show();
        } catch (Throwable ignored) {
        }
    }

    private static void ayarla(Activity a, float h) {
        hiz = h;
        // Forced, so the rate is sent even to a player already handled; the message then reports
        // whether a player was found.
        boolean ok = uygula(a, true);
        boya(a, dugme(a));
        goster(a);
        try {
            Mesaj.goster(a, ok
                    ? (isTurkish() ? "H\u0131z: " : Dil.en("Speed: ")) + formatSpeed(h)
                    : (isTurkish() ? "Bu i\u00e7erikte h\u0131z de\u011fi\u015ftirilemedi"
                                   : Dil.en("Speed could not be changed")), Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    /** Nesnenin (ve üst sınıflarının) statik olmayan alanları arasında verilen
     *  tipte, null olmayan ilk değeri döndürür; yoksa null. */
    private static Object alan(Object nesne, String tipAdi) throws Exception {
        // Walks up the hierarchy and stops before Object; a subclass's fields are checked before
        // its superclass's.
        for (Class<?> s = nesne.getClass(); s != null && s != Object.class; s = s.getSuperclass()) {
            for (Field f : s.getDeclaredFields()) {
                // Only an exact declared type name matches, so a field declared as an interface or
                // supertype is not found.
                if (f.getType().getName().equals(tipAdi) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object v = f.get(nesne);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    private static boolean uygula(Activity a, boolean zorla) {
        try {
            // VodVlcActivity goes to libVLC; any other class goes to the ExoPlayer path.
            if ("VodVlcActivity".equals(a.getClass().getSimpleName())) {
                return vlc(a, zorla);
            }
            return exo(a, zorla);
        } catch (Throwable t) {
            return false;
        }
    }

    /** VLC: libVLC MediaPlayer'a oynatma hızını uygular (zorla değilse yalnızca
     *  hız farklıysa). */
    private static boolean vlc(Activity a, boolean zorla) throws Exception {
        Object mp = alan(a, "org.videolan.libvlc.MediaPlayer");
        if (mp == null) {
            return false;
        }
        // getRate's Float is unboxed; the 0.01 tolerance avoids resending a rate that differs only
        // by float rounding.
        float rate = (Float) mp.getClass().getMethod("getRate").invoke(mp);
        if (zorla || Math.abs(rate - hiz) > 0.01f) {
            mp.getClass().getMethod("setRate", float.class).invoke(mp, hiz);
        }
        return true;
    }

    /** Exo: iç oynatıcının iş parçacığında, hız parametresi nesnesini alan
     *  özel metodu çağıran bir görev gönderir. */
    private static boolean exo(Activity a, boolean zorla) throws Exception {
        Object oynatici = alan(a, "com.google.android.exoplayer2.SimpleExoPlayer");
        if (oynatici == null) {
            return false;
        }

        // The unforced path, used by nabiz, returns early for a player already handled, so each
        // player instance is sent the rate once.
        if (!zorla) {
            if (oynatici == sonOynatici) {
                return true;
            }
            /* İlk temas ve varsayılan hız: oynatıcıyı işaretle, normal
             * oynatmaya dokunma. */
            if (hiz == 1.0f && sonOynatici == null) {
                sonOynatici = oynatici;
                return true;
            }
        }

        // Each link down to the HandlerThread and its looper must be present; any missing one
        // returns false before a rate is sent.
        Object cekirdek = alan(oynatici, "com.google.android.exoplayer2.ExoPlayerImpl");
        if (cekirdek == null) {
            return false;
        }
        Object icOynatici = alan(cekirdek, "com.google.android.exoplayer2.ExoPlayerImplInternal");
        if (icOynatici == null) {
            return false;
        }
        Object ht = alan(icOynatici, "android.os.HandlerThread");
        if (!(ht instanceof HandlerThread)) {
            return false;
        }
        Looper loop = ((HandlerThread) ht).getLooper();
        if (loop == null) {
            return false;
        }
        Class<?> parametreSinifi = Class.forName("com.google.android.exoplayer2.PlaybackParameters");
        // The single-float constructor is used; for example, hiz 1.5f gives
        // PlaybackParameters(1.5f).
        final Object parametre = parametreSinifi.getConstructor(float.class).newInstance(hiz);
        Method setVideoSpeed = null;
        // The method is chosen by shape: public, void, with one PlaybackParameters parameter, i.e.
        // the player's own setter (the internal player's private one would leave the player's
        // pending-acknowledgement count off and freeze its state).
        for (Method m : oynatici.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 1 && p[0] == parametreSinifi && Modifier.isPublic(m.getModifiers())
                    && m.getReturnType() == void.class) {
                setVideoSpeed = m;
                break;
            }
        }
        if (setVideoSpeed == null) {
            return false;
        }
        setVideoSpeed.setAccessible(true);
        final Method cagri = setVideoSpeed;
        final Object hedef = oynatici;
        // Runs on the player's application (UI) thread. True is returned before the call runs, so
        // errors inside it are never reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    cagri.invoke(hedef, parametre);
                } catch (Throwable ignored) {
                }
            }
        });
        // Recorded only after the task is queued, so a player that failed any lookup is tried
        // again on the next heartbeat.
        sonOynatici = oynatici;
        return true;
    }

    /** Oynatıcı yeniden kurulursa seçili hızı yeniden uygulamak için 1,5 sn'de
     *  bir yoklar; Activity kapanınca durur. */
    private static void nabiz(final Activity a) {
        final Handler h = new Handler(Looper.getMainLooper());
        // The first check runs 800 ms after kur, then every 1500 ms.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning without reposting is what ends the loop once the Activity closes.
                    if (a.isFinishing() || a.isDestroyed()) {
                        return;
                    }
                    if (hiz != 1f) {
                        uygula(a, false);
                    } else if (!"VodVlcActivity".equals(a.getClass().getSimpleName())) {
                        Object oynatici = alan(a, "com.google.android.exoplayer2.SimpleExoPlayer");
                        if (oynatici != null) {
                            sonOynatici = oynatici;
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Reposts itself after every pass, including passes that threw.
                h.postDelayed(this, 1500);
            }
        }, 800);
    }

    /** Pencere geri çağrısını bir vekille sarar: dokunuş ve tuş basışlarında
     *  hız düğmesini gösterir, sarı ve menü tuşlarını yakalar. */
    private static void pencereKancasi(final Activity a) {
        try {
            final Window w = a.getWindow();
            final Window.Callback asil = w.getCallback();
            // A callback that is already a proxy is left alone, so the window is not wrapped
            // twice.
            if (asil == null || Proxy.isProxyClass(asil.getClass())) {
                return;
            }
            w.setCallback((Window.Callback) Proxy.newProxyInstance(
                    Window.Callback.class.getClassLoader(),
                    new Class<?>[]{Window.Callback.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                            try {
                                String ad = m.getName();
                                // Only the finger-down part of a touch reveals the button; moves
                                // and lifts pass straight through.
                                if ("dispatchTouchEvent".equals(ad) && args != null && args[0] instanceof MotionEvent
                                        && ((MotionEvent) args[0]).getAction() == MotionEvent.ACTION_DOWN) {
                                    goster(a);
                                } else if ("dispatchKeyEvent".equals(ad) && args != null && args[0] instanceof KeyEvent) {
                                    KeyEvent ke = (KeyEvent) args[0];
                                    int kc = ke.getKeyCode();
                                    if (kc == KeyEvent.KEYCODE_PROG_YELLOW || kc == KeyEvent.KEYCODE_MENU) {
                                        /* Bu tuşlar oynatıcıya iletilmez; bırakılınca
                                         * film menüsü ya da hız listesi açılır. */
                                        if (ke.getAction() == KeyEvent.ACTION_UP) {
                                            // For the menu key, FilmSecenek.exoFilm decides
                                            // whether its menu opens instead of the speed list;
                                            // the yellow key always opens the speed list.
                                            if (kc == KeyEvent.KEYCODE_MENU && FilmSecenek.exoFilm(a)) {
                                                FilmSecenek.menu(a);
                                            } else {
                                                liste(a);
                                            }
                                        }
                                        // Returning TRUE on both down and up marks the key handled
                                        // and keeps it from the original callback.
                                        return Boolean.TRUE;
                                    }
                                    if (ke.getAction() == KeyEvent.ACTION_DOWN) {
                                        goster(a);
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                            try {
                                // Every other call, including a touch that just revealed the
                                // button, is still forwarded to the original callback.
                                return m.invoke(asil, args);
                            } catch (InvocationTargetException e) {
                                // The underlying exception is rethrown so callers see the original
                                // error rather than the reflection wrapper.
                                throw e.getCause() != null ? e.getCause() : e;
                            }
                        }
                    }));
        } catch (Throwable ignored) {
        }
    }
}
