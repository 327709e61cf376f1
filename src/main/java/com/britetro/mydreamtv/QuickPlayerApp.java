/*
 * Sets up process-wide state when the app starts and offers two helpers to the rest of the
 * program. onCreate initialises Prefs, builds the Dagger component that fills androidInjector, and
 * then calls Dil.kur, Hata.kur and Mesajlar.kur in that order. Activities reach the injector
 * through androidInjector(). buildRenderersFactory picks the ExoPlayer extension-decoder mode, and
 * getDownloadTracker lazily creates one tracker that reads ExoPlayer's on-device download index.
 */
package com.britetro.mydreamtv;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.britetro.mydreamtv.di.DaggerAppComponent;
import com.britetro.mydreamtv.revize.Dil;
import com.britetro.mydreamtv.revize.Hata;
import com.britetro.mydreamtv.revize.Mesajlar;
import com.britetro.mydreamtv.utils.Prefs;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

public class QuickPlayerApp extends Application implements HasAndroidInjector {
    @Inject
    DispatchingAndroidInjector<Object> androidInjector;
    private DownloadTracker downloadTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Prefs is set up before the component and the three kur calls.
        Prefs.init(this);
        // This fills androidInjector, and it must run before any activity calls
        // AndroidInjection.inject, because that call reaches the injector through
        // androidInjector().
        DaggerAppComponent.factory().create(this).inject(this);
        Dil.kur(this);
        Hata.kur(this);
        Mesajlar.kur(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    /**
     * With true, extension decoders are tried before the platform ones (PREFER). With false,
     * platform decoders come first and extensions are only a fallback (ON).
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public DownloadTracker getDownloadTracker() {
        // Created on first use and then reused. There is no locking, so this assumes calls come
        // from one thread.
        if (downloadTracker == null) downloadTracker = new DownloadTracker();
        return downloadTracker;
    }

    /** Looks a stream up among the downloads ExoPlayer keeps for this app. */
    public class DownloadTracker {
        /**
         * The index is opened over the app's ExoPlayer database as soon as the tracker is
         * constructed.
         */
        private final DefaultDownloadIndex index = new DefaultDownloadIndex(new ExoDatabaseProvider(QuickPlayerApp.this));

        @Nullable
        public DownloadRequest getDownloadRequest(Uri uri) {
            // Any failure while reading the index, such as a database error, is reported as null,
            // the same as "not downloaded".
            try {
                Download download = index.getDownload(uri.toString());
                // Downloads are keyed by the URI's string form. A failed download counts as
                // absent, and any other state returns its stored request.
                return download != null && download.state != Download.STATE_FAILED ? download.request : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
