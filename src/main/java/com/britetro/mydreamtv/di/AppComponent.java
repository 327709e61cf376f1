/*
 * Dagger graph for the whole app: the Factory binds the Application, AppModule builds the
 * singleton database from it, and the component then injects QuickPlayerApp.
 */
package com.britetro.mydreamtv.di;

import android.app.Application;

import com.britetro.mydreamtv.QuickPlayerApp;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class, ActivityBindingModule.class})
public interface AppComponent {

    void inject(QuickPlayerApp app);

    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Application application);
    }
}
