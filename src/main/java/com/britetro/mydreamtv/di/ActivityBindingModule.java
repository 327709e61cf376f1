/*
 * Dagger module that has Dagger generate an injector for each listed activity, so that
 * AndroidInjection can fill the activity's injected fields. An activity missing from this list has
 * no bound injector factory, and injecting it fails at runtime.
 */
package com.britetro.mydreamtv.di;

import com.britetro.mydreamtv.activities.LiveActivity;
import com.britetro.mydreamtv.activities.MainActivity;
import com.britetro.mydreamtv.activities.MovieDetailsActivity;
import com.britetro.mydreamtv.activities.MoviesActivity;
import com.britetro.mydreamtv.activities.SeriesActivity;
import com.britetro.mydreamtv.activities.SeriesDetailsActivity;
import com.britetro.mydreamtv.activities.SettingsActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The activities that call AndroidInjection.inject (directly or through AppInjector). */
@Module
public abstract class ActivityBindingModule {

    /**
     * Each abstract method only names an activity through its return type. Dagger generates the
     * injector from it, and the method is never called directly.
     */
    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract LiveActivity liveActivity();

    @ContributesAndroidInjector
    abstract SeriesActivity seriesActivity();

    @ContributesAndroidInjector
    abstract SeriesDetailsActivity seriesDetailsActivity();

    @ContributesAndroidInjector
    abstract SettingsActivity settingsActivity();

    @ContributesAndroidInjector
    abstract MoviesActivity moviesActivity();

    @ContributesAndroidInjector
    abstract MovieDetailsActivity movieDetailsActivity();
}
