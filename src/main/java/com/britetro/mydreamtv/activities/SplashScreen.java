/*
 * Runs the sign-in path at startup. onCreate makes its startup calls and, unless Acilis.hizliGec
 * takes over, shows the form and wires the button to activate. activate saves the ServerFragment
 * form, reads the selected slot's domain, username and password from Prefs, and starts a
 * background thread that runs signIn. signIn checks the account with the panel through
 * Ayar.uyelikGetir, copies it into the unslotted Prefs keys, points ApiClient at the panel and
 * calls loadLists, which fetches each list over HTTP and replaces the database contents. The
 * result returns to the UI thread, which either opens MainActivity or re-enables the form and
 * shows a message.
 */
package com.britetro.mydreamtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.fragment.ServerFragment;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.Channel;
import com.britetro.mydreamtv.model.Movie;
import com.britetro.mydreamtv.model.Series;
import com.britetro.mydreamtv.network.ApiClient;
import com.britetro.mydreamtv.revize.Acilis;
import com.britetro.mydreamtv.revize.Ayar;
import com.britetro.mydreamtv.revize.Devam;
import com.britetro.mydreamtv.revize.Guncelle;
import com.britetro.mydreamtv.revize.Kimlik;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.moonstar.player.R;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Başlangıç ve giriş ekranı. Aynı hesap son 24 saatte yüklendiyse doğrudan ana ekrana geçer;
 * değilse ServerFragment formundaki seçili sunucuyla giriş yapar, listeleri panelden veritabanına
 * yükler ve ana ekranı açar.
 */
public class SplashScreen extends AppCompatActivity {

    private ServerFragment serverFragment;
    private View activateButton;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before a sign-in writes "domain", which kuruldu reads as the mark of an earlier install.
        Guncelle.kuruldu(this);
        Kimlik.mac(this);
        // When hizliGec returns true, no layout is set and the view fields stay null, so the
        // activate path is never wired in that case.
        if (Acilis.hizliGec(this)) return;
        setContentView(R.layout.activity_splash);
        serverFragment = (ServerFragment) getSupportFragmentManager().findFragmentById(R.id.server_fragment);
        progress = findViewById(R.id.splash_progress);
        activateButton = findViewById(R.id.activate_btn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });
        Guncelle.dugmeEkle(this);
    }

    /** Formdaki değerleri seçili sunucu yuvasına kaydeder ve o yuvayla giriş yapar. */
    private void activate() {
        // The form is saved first, so the Prefs reads below see the values that were just stored
        // for the slot.
        serverFragment.onSaveButtonClicked(activateButton);
        // The selected slot, 0 when none is stored, becomes a key suffix: slot 2 reads domain2,
        // username2 and password2.
        int slot = Prefs.preferences.getInt("activation_type_id", 0);
        String domain = Prefs.getString("domain" + slot);
        final String username = Prefs.getString("username" + slot);
        final String password = Prefs.getString("password" + slot);
        if (domain.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.home_fill_fields));
            return;
        }
        final String panel = domain.endsWith("/") ? domain : domain + "/";
        // The button stays disabled while the thread runs, so a second tap cannot start a parallel
        // sign-in.
        setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // signIn makes blocking network calls, which Android forbids on the main thread.
                final String error = signIn(panel, username, password);
                // Views may only be touched on the UI thread, so the outcome is posted back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            startActivity(new Intent(SplashScreen.this, MainActivity.class));
                            // Finishing here keeps Back in MainActivity from returning to this
                            // form.
                            finish();
                        } else {
                            setBusy(false);
                            showMessage(error);
                        }
                    }
                });
            }
        }, "splash-giris").start();
    }

    /** Runs off the UI thread; returns null on success, else the message to show. */
    private String signIn(String panel, String username, String password) {
        // uyelikGetir stores "status" only from an accepted answer of the panel.
        Prefs.putString("status", null);
        Ayar.uyelikGetir(this, panel, username, password);
        // An empty status means the panel refused the account, and the unslotted domain, username
        // and password below stay as they were.
        if (Prefs.getString("status").isEmpty()) return getString(R.string.home_login_refused);
        Prefs.putString("domain", panel);
        Prefs.putString("username", username);
        Prefs.putString("password", password);
        // This must run before loadLists, because fetch resolves player_api.php against
        // ApiClient's Retrofit base URL.
        ApiClient.setBaseUrl(panel);
        Devam.hesapDenetle(this, panel, username);
        try {
            loadLists(username, password);
            return null;
        } catch (Exception e) {
            // Any failure from loadLists lands here, whether from HTTP, the converter or the
            // database, while the account keys written above stay set.
            Acilis.yuklemeBozuldu(this);
            return getString(R.string.home_load_failed);
        }
    }

    /** Categories, live and radio channels, movies and series: all read first, then stored in one go. */
    private void loadLists(String username, String password) throws IOException {
        final List<Category> categories = new ArrayList<>();
        for (Category.ContentType type : Category.ContentType.values()) {
            List<Category> list = fetch(username, password, "get_" + type.getValue() + "_categories", Category.class);
            // Each category is tagged with the value that built its action name, so rows from
            // get_vod_categories get type "vod", the value CategoryDao filters on.
            for (Category category : list) category.type = type.getValue();
            categories.addAll(list);
        }
        // Live and radio channels arrive together from get_live_streams; CategoryDao separates
        // them later by stream_type.
        final List<Channel> channels = fetch(username, password, "get_live_streams", Channel.class);
        final List<Movie> movies = fetch(username, password, "get_vod_streams", Movie.class);
        final List<Series> series = fetch(username, password, "get_series", Series.class);
        // Every fetch finishes before the database is touched, so a failed request leaves the
        // previous lists in place.
        final AppDatabase db = AppDatabase.getInstance(this);
        // The deletes and inserts run in one transaction, so an exception rolls back all four
        // tables together.
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                db.categoryDao().deleteAll();
                db.categoryDao().insertAll(categories);
                db.channelDao().deleteAll();
                db.channelDao().insertAll(channels);
                db.movieDao().deleteAll();
                db.movieDao().insertAll(movies);
                db.seriesDao().deleteAll();
                db.seriesDao().insertAll(series);
            }
        });
    }

    /** One panel list, read with ApiClient's client and Gson converter. */
    private <T> List<T> fetch(String username, String password, String action, Class<T> type) throws IOException {
        Retrofit retrofit = ApiClient.getRetrofit();
        Request request = new Request.Builder()
                .url(retrofit.baseUrl().resolve("player_api.php").newBuilder()
                        .addQueryParameter("username", username)
                        .addQueryParameter("password", password)
                        .addQueryParameter("action", action).build())
                .build();
        // execute() blocks the calling thread; try-with-resources closes the response and its body
        // on every path.
        try (Response response = retrofit.callFactory().newCall(request).execute()) {
            // A non-2xx reply becomes an IOException, which signIn reports as a load failure.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + action);
            // TypeToken builds the runtime type List<type> because T is erased. The empty
            // annotation array means no annotation affects which converter is chosen.
            return retrofit.<List<T>>responseBodyConverter(
                    TypeToken.getParameterized(List.class, type).getType(), new Annotation[0])
                    .convert(response.body());
        }
    }

    /**
     * The spinner and the button's lock change together, and a failure undoes both.
     */
    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        activateButton.setEnabled(!busy);
    }

    private void showMessage(String message) {
        Mesaj.goster(this, message, Toast.LENGTH_LONG).show();
    }
}
