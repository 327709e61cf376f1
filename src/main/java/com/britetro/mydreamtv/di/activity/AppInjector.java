/*
 * Static helper that asks dagger.android to inject the given activity from the app's graph.
 */
package com.britetro.mydreamtv.di.activity;

import android.app.Activity;

import dagger.android.AndroidInjection;

public final class AppInjector {

    private AppInjector() {
    }

    public static void inject(Activity activity) {
        AndroidInjection.inject(activity);
    }
}
