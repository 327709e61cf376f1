package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.model.LiveChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * "ONCEKI KANAL" ozelligi -- LiveActivity'de bir onceki oynatilan kanala
 * hizli donus saglar.
 *
 *  - Her kanal degisiminde son iki kanalin adi saklanir.
 *  - Sag tus veya KEYCODE_LAST_CHANNEL ile onceki kanal, gecerli listede
 *    aranip acilir; bulunamazsa kisa bir mesaj gosterilir.
 *  - Tam ekranda (menuLayout gizliyken) OK ve sol tuslari ayrica islenir.
 *  - Tum hatalar yakalanir.
 */
public final class Onceki {

    private Onceki() { }

    /**
     * Only channel names are kept, in static fields, so they are lost when the process ends.
     */
    private static String simdiki, onceki;

    private static boolean tr()
    {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /** Oynatilan kanali kaydeder; kanal degistiyse eskisini onceki olarak saklar. */
    public static void kanalOynadi(String ad) {
        if (ad == null || ad.isEmpty()) return;
        // Replaying the same channel keeps the previous one. For example, A, B, B leaves onceki =
        // A.
        if (ad.equals(simdiki)) return;
        onceki = simdiki;
        simdiki = ad;
    }

    /**
     * Tam ekranda (menuLayout gizliyken) OK / sol tuslarini isler:
     *  - OK ve kanal ayrintilari kapaliyken LiveActivity.showChannel(channelIndex) cagrilir
     *  - aksi halde LiveActivity.showMenu() cagrilir
     */
    private static boolean tamEkranTus(Activity a, KeyEvent e) {
        try {

            int k = e.getKeyCode();
            boolean ileri = k == KeyEvent.KEYCODE_DPAD_CENTER
                    || k == KeyEvent.KEYCODE_ENTER
                    || k == KeyEvent.KEYCODE_NUMPAD_ENTER;

            boolean sol = k == KeyEvent.KEYCODE_DPAD_LEFT;

            if (!ileri && !sol) return false;

            // Menu gorunurse tam ekranda degiliz.
            View menu = (View) getFieldValue(a, "menuLayout");
            // A missing menuLayout also returns false, leaving the key to the caller.
            if (menu == null || menu.getVisibility() == View.VISIBLE) return false;

            // ACTION_UP ve tekrar olaylarini islemeden tuket.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (e.getRepeatCount() > 0) return true;

            View details = (View) getFieldValue(a, "channelDetailsLayout");
            boolean ayrintiAcik = details != null && details.getVisibility() == View.VISIBLE;

            Class<?> c = null;
            // showChannel receives the current value of channelIndex, read just before the call.
            if(ileri && !ayrintiAcik)
            {
                c= a.getClass();
                Method kanalGoster = findMethod(c, "showChannel", int.class);
                Field indeksAlani = findField(c, "channelIndex");
                kanalGoster.invoke(a, indeksAlani.getInt(a));
            }
            else
            {
                c= a.getClass();
                Method menuGoster = findMethod(c, "showMenu");
                menuGoster.invoke(a, new Object[0]);
            }
            return true;
        } catch (Throwable ign) {
            return false;
        }
    }

    /** LiveActivity'de tus olayini isler; islendiyse true doner. */
    public static boolean tus(Activity a, KeyEvent e) {
        if (a == null || e == null) return false;
        try {
            // Sadece LiveActivity icin
            String cls = a.getClass().getSimpleName();
            if (!cls.equals("LiveActivity")) return false;

            // Full-screen OK/left handling comes first. The right key always falls through to the
            // check below.
            if (tamEkranTus(a, e)) return true;

            // Sag tus / son kanal tusu.
            int k = e.getKeyCode();
            if (k != KeyEvent.KEYCODE_DPAD_RIGHT && k != KeyEvent.KEYCODE_LAST_CHANNEL) return false;

            // Menu aciksa tus normal islensin.
            View menu = (View) getFieldValue(a, "menuLayout");

            if (menu != null && menu.getVisibility() == View.VISIBLE) return false;

            // Sadece ilk ACTION_DOWN islenir, digerleri tuketilir.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (e.getRepeatCount() > 0) return true;

            if (onceki == null) {
                Mesaj.goster(a, tr() ? "Önceki kanal yok" : Dil.en("No previous channel"), Toast.LENGTH_SHORT).show();
                return true;
            }

            // Onceki kanali adaptorde ara.
            Object val = getFieldValue(a, "channelAdapter");
            // Without a LiveAdapter in channelAdapter the key is still consumed.
            if(!(val instanceof LiveAdapter)) return true;
            LiveAdapter adaptor= (LiveAdapter)val;

            int bulIndex = -1;
            int adet = adaptor.getCount();
            for (int i = 0; i < adet; i++) {
                LiveChannel kn = adaptor.getChannel(i);
                if (kn == null || kn.getName() == null) continue;
                // Matched by name, and the first channel with that name is used.
                if (onceki.equals(kn.getName().toString())) {
                    bulIndex = i;
                    break;
                }
            }
            if (bulIndex < 0) {
                Mesaj.goster(a, tr() ? "Önceki kanal bu listede değil" : Dil.en("Previous channel is not in this list"), Toast.LENGTH_SHORT).show();
                return true;
            }

            // Kanal acma.
            Class<?> c = a.getClass();
            Field indeksAlani = findField(c, "channelIndex");
            // channelIndex is set before playChannel and onChannelChanged are invoked, in this order.
            indeksAlani.setInt(a, bulIndex);
            Method kanalOynat = findMethod(c, "playChannel", int.class);
            kanalOynat.invoke(a, bulIndex);
            Method kanalDegisti = findMethod(c, "onChannelChanged");
            kanalDegisti.invoke(a, new Object[0]);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Walks up the class hierarchy so private fields of superclasses are also found.
     */
    private static Field findField(Class<?> c, String n) throws NoSuchFieldException {
        while (c != null) {
            try { Field f = c.getDeclaredField(n); f.setAccessible(true); return f; }
            catch (NoSuchFieldException e) { c = c.getSuperclass(); }
        }
        throw new NoSuchFieldException(n);
    }
    private static Method findMethod(Class<?> c, String n, Class<?>... tipler) throws NoSuchMethodException {
        while (c != null) {
            try { Method m = c.getDeclaredMethod(n, tipler); m.setAccessible(true); return m; }
            catch (NoSuchMethodException e) { c = c.getSuperclass(); }
        }
        throw new NoSuchMethodException(n);
    }
    private static Object getFieldValue(Activity a, String name) {
        // Any failure, including a missing field, gives null.
        try { return findField(a.getClass(), name).get(a); } catch (Throwable t) { return null; }
    }
}
