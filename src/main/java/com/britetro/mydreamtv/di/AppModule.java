/*
 * Adds the app's database to the Dagger graph, built from the Application that the component
 * factory binds.
 */
package com.britetro.mydreamtv.di;

import android.app.Application;

import com.britetro.mydreamtv.database.AppDatabase;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    @Provides
    @Singleton
    static AppDatabase provideDatabase(Application application) {
        return AppDatabase.getInstance(application);
    }
}
