/*
 * Binds and clears SettingsActivity's navigation view field. The lookup fails if
 * settings_navigation is missing or not a NavigationView, and a second unbind throws.
 */
package com.britetro.mydreamtv.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.moonstar.player.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        target.settingsNavigation = Utils.findRequiredViewAsType(source, R.id.settings_navigation, "field 'settingsNavigation'", NavigationView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingsNavigation = null;
    }
}
