/*
 * Checks that a language stored under the "dil" key is applied when a screen is created. After
 * "de" is stored, a new SettingsActivity must run with a German default locale and resource
 * configuration, show translated texts for two stored values, and Dil.en must map an English
 * string into German.
 */
package com.britetro.mydreamtv.revize;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;


import com.britetro.mydreamtv.activities.SettingsActivity;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DilTest {
    /**
     * Applying the language changes the JVM-wide default locale, so the device's locale is saved
     * here and restored after each test.
     */
    private final Locale cihaz = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(cihaz);
    }

    /** Job 16: the language chosen in moonstar_dil is applied to each new screen and its texts. */
    @Test
    public void chosenLanguage_isAppliedToTheNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("moonstar_dil", Context.MODE_PRIVATE).edit().putString("dil", "de").commit();
        // The screen shows translations of these stored values, expected as "Unbegrenzt" and
        // "Nein".
        Prefs.putString("exp_date", "Forever");
        Prefs.putString("is_trial", "no");

        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Unbegrenzt", ((TextView) a.findViewById(R.id.tv_expireDate)).getText().toString());
        assertEquals("Nein", ((TextView) a.findViewById(R.id.tv_isTrial)).getText().toString());
        assertEquals("Update verfügbar", Dil.en("Update available"));
    }
}
