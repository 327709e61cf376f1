/*
 * Handles a settings password, fetches membership details and shows the membership end date on
 * screen. The password helpers compare input with the value Oturum.b returns for "user_password",
 * treating "" or VARSAYILAN as no custom password. uyelikGetir reads user_info from the panel's
 * player_api.php and passes formatted fields to Oturum.e. bitisYaz later reads exp_date and
 * exp_date_long back through Oturum.b, so it shows real data only after a fetch has stored them.
 * Network, storage and view errors are caught and ignored rather than thrown.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.britetro.mydreamtv.utils.Oturum;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Ayar {

    private Ayar() {}

    // ---- şifre: saklı değeri Oturum'dan oku ----
    // Şifre yalnızca ÖZEL bir şifre konulursa (varsayılandan farklı) sorulur.
    public static final String VARSAYILAN = "2625";

    /** Saklanan şifreyi döndür. */
    private static String kayitli() {
        try {
            // Any Throwable or a null result becomes "", so callers never get null.
            String v = com.britetro.mydreamtv.utils.Oturum.b("user_password");
            return (v == null) ? "" : v;
        } catch (Throwable t) { return ""; }
    }

    /** Kullanıcı VARSAYILANDAN farklı özel bir şifre koymuş mu? */
    public static boolean ozelSifreVar() {
        String v = kayitli();
        // Example: a stored "" or "2625" gives false, while "1234" gives true.
        return !v.isEmpty() && !VARSAYILAN.equals(v);
    }

    /** Girilen şifre Ayarlar şifresiyle eşleşiyor mu? */
    public static boolean sifreEslesir(String denenen) {
        if (denenen == null) denenen = "";
        String kayitli = kayitli();
        // Null input was turned into "" above, so a stored "" matches an empty entry here.
        if (kayitli.equals(denenen)) return true;
        // Kullanıcı özel şifre koymamışsa boş giriş kabul:
        if (!ozelSifreVar() && denenen.isEmpty()) return true;
        return false;
    }

    /** "Ayar şifresini kaldır": yeni+tekrar boşsa kaldır/bilgi döner, değilse null (normal kayıt). */
    public static String kaldir(String yeni, String tekrar) {
        if (yeni == null) yeni = "";
        if (tekrar == null) tekrar = "";
        // The language comes from the device default locale, not from Dil.kod as tr() below uses.
        boolean tr = Locale.getDefault().getLanguage().equals("tr");
        // Returning null tells the caller to continue its normal save; only when both fields are
        // empty is removal attempted.
        if (!(yeni.isEmpty() && tekrar.isEmpty())) return null;   // normal kayıt akışı
        if (!ozelSifreVar())
            return tr ? "Ayarlar şifresi zaten yok. Koymak için yeni şifre girin."
                      : Dil.en("No settings password is set. Enter a new one to add.");
        // Removal writes VARSAYILAN back instead of clearing the key, which ozelSifreVar reads as
        // no custom password; a failure here is ignored and the success message is still returned.
        try { com.britetro.mydreamtv.utils.Oturum.e("user_password", VARSAYILAN); }
        catch (Throwable ignored) {}
        return tr ? "Ayarlar şifresi kaldırıldı." : Dil.en("Settings password removed.");
    }

    // ---- Ayarlar ekranını aç ----
    public static void ac(Activity a) {
        try {
            android.content.Intent i = new android.content.Intent();
            // The activity is named by a string; if it cannot be started, the exception is
            // swallowed and nothing happens.
            i.setClassName(a, "com.britetro.mydreamtv.activities.SettingsActivity");
            a.startActivity(i);
        } catch (Throwable ignored) {}
    }

    // ---- aktif dile göre çeviri ----
    public static String tr(String deger) {
        // A null or blank value shows as an em dash.
        if (deger == null || deger.trim().isEmpty()) return "—";
        String lang = Dil.kod();
        int d = 0;                                 // 0 TR,1 EN,2 FR,3 DE
        // Any unlisted language falls back to index 1 (English); for example, "fr" gives 2, so
        // "yes" becomes "Oui".
        if ("tr".equals(lang)) d = 0; else if ("fr".equals(lang)) d = 2; else if ("de".equals(lang)) d = 3; else d = 1;
        if ("Forever".equalsIgnoreCase(deger))
            return new String[]{"Süresiz", "Unlimited", "Illimité", "Unbegrenzt"}[d];
        if ("yes".equalsIgnoreCase(deger))
            return new String[]{"Evet", "Yes", "Oui", "Ja"}[d];
        if ("no".equalsIgnoreCase(deger))
            return new String[]{"Hayır", "No", "Non", "Nein"}[d];
        // Any other value, such as a formatted date, is returned unchanged.
        return deger;
    }

    private static String tarih(String ts) {
        try {
            // ts holds Unix seconds, so it is multiplied by 1000 for Date; null or non-numeric
            // input returns "".
            long s = Long.parseLong(ts.trim());
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(s * 1000L));
        } catch (Throwable t) { return ""; }
    }

    // ---- üyelik bilgisini API'den çek, Oturum'a yaz ----
    public static void uyelikGetir(Context ctx, String panelUrl, String user, String pass) {
        HttpURLConnection con = null;
        try {
            // panelUrl is joined as-is, so it must already end with the separator before
            // "player_api.php"; the credentials are URL-encoded as UTF-8.
            String api = panelUrl + "player_api.php?username=" + URLEncoder.encode(user, "UTF-8")
                    + "&password=" + URLEncoder.encode(pass, "UTF-8");
            con = (HttpURLConnection) new URL(api).openConnection();
            con.setConnectTimeout(10000); con.setReadTimeout(10000);
            con.setRequestProperty("User-Agent", Marka.UA);
            // A non-200 reply returns early and leaves earlier stored values untouched.
            if (con.getResponseCode() != 200) return;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096]; int n;
            while ((n = in.read(buf)) > 0 && b.size() < 256 * 1024) b.write(buf, 0, n);
            in.close();
            org.json.JSONObject u = new org.json.JSONObject(b.toString("UTF-8"))
                    .optJSONObject("user_info");
            if (u == null) return;
            // JSON null or a missing key both become "".
            String exp = u.isNull("exp_date") ? "" : u.optString("exp_date", "");
            String crt = u.isNull("created_at") ? "" : u.optString("created_at", "");
            String trl = u.optString("is_trial", "0");
            com.britetro.mydreamtv.utils.Oturum.e("status", u.optString("status", "Active"));
            com.britetro.mydreamtv.utils.Oturum.e("message", u.optString("message", ""));
            // An empty, "null" or "0" expiry is stored as "Forever" with an empty exp_date_long,
            // which bitisYaz shows as unlimited.
            if (exp.isEmpty() || "null".equals(exp) || "0".equals(exp)) {
                com.britetro.mydreamtv.utils.Oturum.e("exp_date", "Forever");
                com.britetro.mydreamtv.utils.Oturum.e("exp_date_long", "");
            } else {
                // A non-numeric exp makes tarih return "", so exp_date is stored empty and
                // bitisYaz hides the view.
                com.britetro.mydreamtv.utils.Oturum.e("exp_date", tarih(exp));
                com.britetro.mydreamtv.utils.Oturum.e("exp_date_long", exp);
            }
            com.britetro.mydreamtv.utils.Oturum.e("created_at", crt.isEmpty() ? "" : tarih(crt));
            com.britetro.mydreamtv.utils.Oturum.e("created_at_long", crt);
            // It is stored as "no" or "yes" so that tr() can translate it.
            com.britetro.mydreamtv.utils.Oturum.e("is_trial",
                    ("0".equals(trl) || "false".equalsIgnoreCase(trl)) ? "no" : "yes");
        } catch (Throwable ignored) {
        } finally { if (con != null) con.disconnect(); }
    }

    // ---- ekrana üyelik-bitiş metni yaz (aktif dil + duruma göre renk) ----
    public static void bitisYaz(Activity a) {
        try {
            // The view is found by name at runtime; a missing id makes the method return silently.
            int id = a.getResources().getIdentifier("mh_bitis", "id", a.getPackageName());
            if (id == 0) return;
            android.widget.TextView tv = a.findViewById(id);
            if (tv == null) return;
            String exp = Oturum.b("exp_date");
            String expL = Oturum.b("exp_date_long");
            // With no expiry stored, the text is removed from the layout.
            if (exp == null || exp.trim().isEmpty()) { tv.setVisibility(android.view.View.GONE); return; }
            String metin = String.format(kaynak(a, "uyelik_bitis", "Bitiş: %s"), tr(exp));
            int renk = 0xFFBDBDBD;                       // açık gri (varsayılan: bilgi)
            boolean suresiz = "Forever".equalsIgnoreCase(exp);
            if (!suresiz && expL != null && !expL.trim().isEmpty()) {
                // This gives the seconds left until expiry; a non-numeric value throws, the catch
                // swallows it, and the text is not updated.
                long kalan = Long.parseLong(expL.trim()) - (System.currentTimeMillis() / 1000L);
                if (kalan <= 0) {
                    metin += "\n" + kaynak(a, "uyelik_doldu", "Üyelik süresi doldu");
                    renk = 0xFF2FD0FF;                   // bitti
                } else {
                    // This rounds up to whole days: kalan 90000 gives (90000+86399)/86400 = 2.
                    long gun = Math.max(1, (kalan + 86399) / 86400);
                    metin += "\n" + String.format(kaynak(a, "uyelik_gun", "%d gün kaldı"), gun);
                    // Ten days is 864000 seconds; the expired branch has already set its own
                    // colour.
                    if (kalan <= 10L * 86400L)           // son 10 gün → uyarı rengi
                        renk = 0xFFFF8A80;
                }
            }
            tv.setText(metin);
            tv.setTextColor(renk);
            tv.setVisibility(android.view.View.VISIBLE);
            // It runs on every call, but the tag check inside attaches only one listener per
            // TextView.
            kapaliMenudeGizle(a, tv);                                       // menü kapalıyken GÖRÜNMESİN
        } catch (Throwable ignored) {}
    }

    // ---- menü KAPALIYKEN mh_bitis GİZLİ, AÇILINCA AÇIK ----
    // Menü kapalı sayılır: flContent'in sol kenarı menu_layout genişliğinin gerisinde.
    // flContent veya menu_layout yoksa metin görünür kalır.
    private static void kapaliMenudeGizle(final Activity a, final android.widget.TextView tv) {
        if ("mh_bitis_izleyici".equals(tv.getTag())) return;   // zaten bağlı
        final View icerik = bul(a, "flContent");
        final View menu = bul(a, "menu_layout");
        if (icerik == null || menu == null) return;                         // durum belirsiz → görünür kal
        tv.setTag("mh_bitis_izleyici");
        tv.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                try {
                    int w = menu.getWidth();
                    // The menu counts as closed when its width is positive and the content's left
                    // edge is more than 4 px short of it; a zero width counts as open.
                    boolean kapali = w > 0 && icerik.getLeft() < w - 4;  // sola yapışık = kapalı
                    int hedef = kapali ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
                    // GONE set by bitisYaz is never overridden, so a view with no expiry stays
                    // hidden.
                    if (tv.getVisibility() != android.view.View.GONE && tv.getVisibility() != hedef)
                        tv.setVisibility(hedef);
                } catch (Throwable ignored) {}
                return true;                                             // çizimi engellemez
            }
        });
    }

    private static View bul(Activity a, String ad) {
        int id = a.getResources().getIdentifier(ad, "id", a.getPackageName());
        // getIdentifier returns 0 when no id has that name.
        return (id == 0) ? null : a.findViewById(id);
    }

    private static String kaynak(Activity a, String ad, String yedek) {
        try {
            int id = a.getResources().getIdentifier(ad, "string", a.getPackageName());
            // The fallback text is used when the resource is missing or the lookup throws.
            return (id != 0) ? a.getString(id) : yedek;
        } catch (Throwable t) { return yedek; }
    }

}
