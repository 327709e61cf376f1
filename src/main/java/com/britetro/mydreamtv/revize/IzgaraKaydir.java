/*
 * Finds the rv_movies view in the Activity that owns the given view and sets its focus scroll
 * strategy to 1 through reflection. It does nothing on devices that report no touchscreen, or when
 * any lookup fails or throws.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;

/** rv_movies ızgarasına hizalı odak kaydırma (setFocusScrollStrategy) verir;
 *  dokunmatiği olmayan cihazlarda atlanır. Izgara sınıfı derleme düzeyine
 *  bağlanmasın diye reflection. */
public final class IzgaraKaydir {
    private IzgaraKaydir() {
    }

    /**
     * The passed view only supplies a context; the grid is found by id, so any view attached to
     * the same Activity works.
     */
    public static void kur(View izgara) {
        if (izgara == null) {
            return;
        }
        try {
            Context c = izgara.getContext();
            if (c.getResources().getConfiguration().touchscreen
                    == Configuration.TOUCHSCREEN_NOTOUCH) {
                return;
            }
            Activity act = etkinlik(c);
            if (act == null) {
                return;
            }
            String selfPkg = act.getPackageName();
            int rvId = act.getResources().getIdentifier("rv_movies", "id", selfPkg);
            View grid = rvId == 0 ? null : act.findViewById(rvId);
            if (grid == null) {
                return;
            }
            grid.getClass()
                    .getMethod("setFocusScrollStrategy", int.class)
                    .invoke(grid, 1 /* FOCUS_SCROLL_ITEM */);
        } catch (Throwable ignored) {
        }
    }

    private static Activity etkinlik(Context c) {
        // Unwraps ContextWrapper layers until an Activity appears; a context that is not a
        // ContextWrapper ends the loop and yields null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
