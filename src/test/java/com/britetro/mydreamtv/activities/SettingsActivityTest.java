/*
 * Drives SettingsActivity through its navigation menu. It checks the account fields, the player
 * spinners that write movies_player and keep their choice across pages, and the categories dialog.
 * It also walks each rule of the settings password change, and the reset that clears preferences
 * and the database and then starts SplashScreen. setUp restores the click debounce flag, writes
 * the account preferences and opens the screen; menu, yaz and kaydet drive the screen and idle the
 * main looper so posted work finishes before asserts.
 */
package com.britetro.mydreamtv.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import butterknife.internal.DebouncingOnClickListener;

import com.britetro.mydreamtv.TestSupport;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.database.category.CategoryDao;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.revize.Ayar;
import com.britetro.mydreamtv.utils.Prefs;
import com.google.android.material.navigation.NavigationView;
import com.moonstar.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    /**
     * A new screen is built in setUp for every test, after the preferences it displays have been
     * written.
     */
    private SettingsActivity ekran;

    @Before
    public void setUp() throws Exception {
        // ButterKnife re-enables clicks by a post to the main looper, which Robolectric empties
        // between tests: a click left pending by an earlier test would block every bound click.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // enabled is a static field, so it is set with a null target.
        debounce.set(null, true);
        app = RuntimeEnvironment.getApplication();
        // Written before the activity is built so that setup reads them into the account fields.
        Prefs.putString("username", "demo");
        Prefs.putString("password", "demo");
        Prefs.putString("exp_date", "01/01/2099");
        Prefs.putString("created_at", "01/01/2024");
        Prefs.putString("is_trial", "no");
        Prefs.putString("mac_address", "02:00:00:44:55:66");
        ekran = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    private String metin(int id) {
        return ((TextView) ekran.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        ((NavigationView) ekran.findViewById(R.id.settings_navigation)).getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    private void yaz(int id, String s) {
        ((EditText) ekran.findViewById(id)).setText(s);
    }

    private String kaydet(String eski, String yeni, String tekrar) {
        yaz(R.id.old_password, eski);
        yaz(R.id.password, yeni);
        yaz(R.id.confirm_password, tekrar);
        // kaydet fills the three fields, clicks save and returns the latest toast, so each call
        // reports the outcome of one rule.
        ekran.findViewById(R.id.save_password).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Job 12: account info, the player choice, and the category and update items of the menu. */
    @Test
    public void showsAccount_storesPlayerChoice_opensMenuItems() {
        assertEquals("demo", metin(R.id.tv_userCode));
        assertEquals("01/01/2099", metin(R.id.tv_expireDate));
        assertEquals("01/01/2024", metin(R.id.tv_createDate));
        // is_trial "no" is shown as "No".
        assertEquals("No", metin(R.id.tv_isTrial));
        assertEquals("02:00:00:44:55:66", metin(R.id.tv_macAddress));
        assertEquals("1.0", metin(R.id.tv_version));

        menu(R.id.menu_player);
        Spinner filmler = ekran.findViewById(R.id.spinner_movies);
        // The movies spinner offers two choices, while the live spinner offers one.
        assertEquals(2, filmler.getCount());
        filmler.setSelection(1);
        shadowOf(getMainLooper()).idle();
        // Reads the raw preferences to check the int written when the spinner selection changes.
        assertEquals(1, Prefs.preferences.getInt("movies_player", 0));
        assertEquals(1, ((Spinner) ekran.findViewById(R.id.spinner_live)).getCount());
        ((Spinner) ekran.findViewById(R.id.spinner_ondemand)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        // After leaving the player page and coming back, spinner_ondemand must still show position
        // 1.
        menu(R.id.menu_user_settings);
        menu(R.id.menu_player);
        assertEquals(1, ((Spinner) ekran.findViewById(R.id.spinner_ondemand)).getSelectedItemPosition());

        menu(R.id.menu_kategoriler);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each rule the password change checks, then removal back to the default. */
    @Test
    public void passwordChange_followsEachRule() {
        Prefs.putString("user_password", "1234");
        menu(R.id.menu_user_settings);

        // A wrong old password, an empty new one, a short one and a mismatch are each rejected
        // with their own message, and none of them changes user_password.
        assertEquals(app.getString(R.string.wrong_old_password), kaydet("0000", "5678", "5678"));
        assertEquals(app.getString(R.string.pass_not_empty), kaydet("1234", "", "5678"));
        assertEquals(app.getString(R.string.pass_only_4_digits), kaydet("1234", "567", "567"));
        assertEquals(app.getString(R.string.pass_must_be_same), kaydet("1234", "5678", "5679"));
        assertEquals("1234", Prefs.getString("user_password"));

        // A valid change stores 5678, clears old_password and makes Ayar.ozelSifreVar true.
        assertEquals(app.getString(R.string.password_saved), kaydet("1234", "5678", "5678"));
        assertEquals("5678", Prefs.getString("user_password"));
        assertEquals("", ((EditText) ekran.findViewById(R.id.old_password)).getText().toString());
        assertTrue(Ayar.ozelSifreVar());

        // The old password with an empty new and confirm removes the custom password by writing
        // Ayar.VARSAYILAN. Once none is set, an all-empty save only shows the hint.
        assertEquals("Settings password removed.", kaydet("5678", "", ""));
        assertEquals(Ayar.VARSAYILAN, Prefs.getString("user_password"));
        assertFalse(Ayar.ozelSifreVar());
        assertEquals("No settings password is set. Enter a new one to add.", kaydet("", "", ""));
    }

    /** Reset asks the password, then wipes the account and returns to sign-in. */
    @Test
    public void reset_wipesAccountAndReturnsToSignIn() {
        TestSupport.home();
        Prefs.putString("user_password", "1234");
        CategoryDao kategoriler = AppDatabase.getInstance(app).categoryDao();
        // One live category is inserted so that the wipe can be seen in the database.
        kategoriler.insertAll(Collections.singletonList(new Category("1", "News", "live")));
        menu(R.id.menu_user_settings);
        ekran.findViewById(R.id.reset_settings).performClick();
        shadowOf(getMainLooper()).idle();

        // Reset asks for the settings password first, and then shows a confirm dialog titled with
        // reset_app.
        AlertDialog sifre = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sifre.findViewById(R.id.password)).setText("1234");
        sifre.findViewById(R.id.enter_password).performClick();
        AlertDialog onay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.reset_app), ((TextView) onay.findViewById(R.id.dialog_title)).getText().toString());
        onay.findViewById(R.id.yes_button).performClick();

        // After yes, the account strings and user_password are empty, not VARSAYILAN, and the live
        // categories are gone.
        assertEquals("", Prefs.getString("username"));
        assertEquals("", Prefs.getString("password"));
        assertEquals("", Prefs.getString("user_password"));
        assertTrue(kategoriler.getCategories("live").isEmpty());
        // The sign-in screen is read from the application's shadow, not the activity's.
        Intent sonraki = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), sonraki.getComponent().getClassName());

        // The sign-in form shows: no shortcut to the emptied home.
        SplashScreen giris = TestSupport.launch().get();
        assertFalse(giris.isFinishing());
        assertNull(shadowOf(giris).getNextStartedActivity());
    }
}
