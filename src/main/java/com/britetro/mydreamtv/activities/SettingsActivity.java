/*
 * Hosts the settings screen: onCreate shows UserInfoFragment, then routes navigation menu items.
 * Two items run Guncelle.elle or Duzen.kategoriAyar directly and return false. The other items
 * replace the fragment in fragment_container.
 */
package com.britetro.mydreamtv.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.britetro.mydreamtv.fragment.PlayerFragment;
import com.britetro.mydreamtv.fragment.UserInfoFragment;
import com.britetro.mydreamtv.fragment.UserSettingsFragment;
import com.britetro.mydreamtv.revize.Duzen;
import com.britetro.mydreamtv.revize.Guncelle;
import com.moonstar.player.R;

import dagger.android.AndroidInjection;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.settings_navigation)
    NavigationView settingsNavigation;

    /**
     * Returning false tells NavigationView not to mark the item as selected. An id matched by no
     * branch leaves fragment null, which also returns false.
     */
    private boolean handleNavigationItem(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;
        if (id == R.id.menu_guncelle) {
                Guncelle.elle(this);
            return false;
        } else if (id == R.id.menu_kategoriler) {
            Duzen.kategoriAyar(this);
            return false;
        }else {
            switch (id) {
                case R.id.menu_user_info:
                    fragment = new UserInfoFragment();
                    break;
                case R.id.menu_player:
                    fragment = new PlayerFragment();
                    break;

                case R.id.menu_user_settings:
                    fragment = new UserSettingsFragment();
                    break;
            }
        }
        return showFragment(fragment);
    }

    private boolean showFragment(Fragment fragment) {
        if (fragment != null) {
            // replace removes whatever fragment was in the container. commit schedules the change
            // rather than running it at once.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        AndroidInjection.inject(this);
        ButterKnife.bind(this);

        // Shown before the listener is set, so the first page appears without any menu item being
        // selected.
        showFragment(new UserInfoFragment());

        settingsNavigation.setNavigationItemSelectedListener(this::handleNavigationItem);
    }
}
