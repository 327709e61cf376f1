/*
 * Controls when a search box found by resource name may take focus. hazirla makes the search view
 * and its text field unfocusable, then makes them focusable again through ac after 1.5 seconds. It
 * also registers lifecycle callbacks that move focus to the list when the activity pauses with
 * focus inside the search view. The callbacks unregister themselves when that activity is
 * destroyed, and a missing id turns each step into a no-op.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

public final class Arama {

    private Arama() { }

    // Keeps the search box from grabbing focus at start and moves focus off it on pause
    public static void hazirla(final Activity a) {
        try {
            final View searchView = bul(a, "search_view");
            if (searchView == null) return;

            // This runs before the delayed re-enable, so for the first 1500 ms neither view can
            // take focus.
            odaklanabilir(a, false);

            searchView.postDelayed(new Runnable() {
                @Override public void run() {
                    ac(a);
                }
            }, 1500);

            a.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // The callbacks are app-wide, so this identity check ignores events from other
                // activities.
                @Override public void onActivityPaused(Activity act) {
                    if (act != a) return;
                    try {
                        View fokus = a.getCurrentFocus();
                        View liste = bul(a, "rv_packages");
                        // Focus moves only when it sits in the search view or one of its
                        // descendants and the list exists.
                        if (fokus != null && icinde(searchView, fokus)
                                && liste != null) {
                            liste.requestFocus();
                        }
                    } catch (Throwable t) { }
                }
                @Override public void onActivityDestroyed(Activity act) {
                    if (act == a) {
                        // Unregistering here drops the app-wide callback, which holds the
                        // activity.
                        a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
                @Override public void onActivityCreated(Activity act, Bundle b) { }
                @Override public void onActivityStarted(Activity act) { }
                @Override public void onActivityResumed(Activity act) { }
                @Override public void onActivitySaveInstanceState(Activity act, Bundle b) { }
                @Override public void onActivityStopped(Activity act) { }
            });
        } catch (Throwable t) { }
    }

    public static void ac(Activity a) {
        odaklanabilir(a, true);
    }

    private static void odaklanabilir(Activity a, boolean acik) {
        try {
            View searchView = bul(a, "search_view");
            View yazi = bul(a, "search_src_text");
            if (searchView != null) {
                searchView.setFocusable(acik);
            }
            if (yazi != null) {
                yazi.setFocusable(acik);
                // Touch-mode focus is granted only to the text field, so that a tap can still
                // focus it.
                if (acik) yazi.setFocusableInTouchMode(true);
            }
        } catch (Throwable t) { }
    }

    private static View bul(Activity a, String ad) {
        int id = a.getResources().getIdentifier(ad, "id", a.getPackageName());
        // getIdentifier returns 0 when no id has that name, and the method then returns null
        // without a lookup.
        return id == 0 ? null : a.findViewById(id);
    }

    /**
     * Walks up the parent chain and returns true if v is kok itself or lies anywhere below it.
     */
    private static boolean icinde(View kok, View v) {
        if (v == kok) return true;
        ViewParent p = v.getParent();
        while (p != null) {
            if (p == kok) return true;
            p = p.getParent();
        }
        return false;
    }
}
