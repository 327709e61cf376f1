/*
 * Holds a one-shot subtitle request and applies subtitle settings to the player by reflection.
 * iste stores a requested type, and sekmeSec consumes it by selecting the matching tab of a menu
 * view. kapali rebuilds the ExoPlayer track selection parameters by writing private builder
 * fields. It skips the rewrite when called again for the same activity as the previous call.
 */
package com.britetro.mydreamtv.revize;

import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class Altyazi {

    /**
     * 0 means no request. volatile, so a value set by iste on one thread is seen by sekmeSec on
     * another.
     */
    private static volatile int istenenTip = 0;
    private static WeakReference<Object> sonEtkinlik;

    private Altyazi() { }

    public static void iste(int tip) {
        istenenTip = tip;
    }

    // Selects the tab whose id matches the requested type, once
    public static void sekmeSec(View menu, ArrayList iconIds) {
        int tip = istenenTip;
        // Cleared before the checks, so a request is used once even if the menu is null or no tab
        // matches.
        istenenTip = 0;
        if (tip == 0 || menu == null || iconIds == null) return;
        try {
            for (int i = 0; i < iconIds.size(); i++) {
                Object o = iconIds.get(i);
                // The position in iconIds is the tab index passed to setCurrentItem. Example:
                // iconIds [5, 7] with tip 7 selects tab 1.
                if (o instanceof Integer && ((Integer) o) == tip) {
                    menu.getClass()
                            .getMethod("setCurrentItem", int.class)
                            .invoke(menu, i);
                    return;
                }
            }
        } catch (Throwable t) { }
    }

    // Rewrites the player's track selection parameters by reflection, once per activity
    public static Object kapali(Object act, Object params) {
        if (params == null) return params;
        try {
            // Compared by identity with the last activity, which is held weakly so it can still be
            // collected. A new activity instance or a cleared reference triggers the rewrite
            // again.
            if (sonEtkinlik != null && sonEtkinlik.get() == act) {
                return params;
            }
            sonEtkinlik = new WeakReference<>(act);
            Object builder = params.getClass().getMethod("buildUpon").invoke(params);
            Class<?> builderClass = Class.forName("com.google.android.exoplayer2.trackselection.TrackSelectionParameters$Builder");
            Field flagsF = builderClass.getDeclaredField("disabledTextTrackSelectionFlags");
            flagsF.setAccessible(true);
            // Default and forced flags are disabled for text track selection, the preferred text
            // languages are emptied and undetermined-language selection is turned off. Together
            // these stop a text track from being picked by its flags or its language.
            flagsF.setInt(builder, C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED);
            Field langF = builderClass.getDeclaredField("preferredTextLanguages");
            langF.setAccessible(true);
            langF.set(builder, ImmutableList.of());
            Field autoF = builderClass.getDeclaredField("selectUndeterminedTextLanguage");
            autoF.setAccessible(true);
            autoF.setBoolean(builder, false);
            Object degisti = builder.getClass().getMethod("build").invoke(builder);
            // If a field is absent or any call fails, the original params are returned unchanged.
            return degisti != null ? degisti : params;
        } catch (Throwable t) {
            return params;
        }
    }
}
