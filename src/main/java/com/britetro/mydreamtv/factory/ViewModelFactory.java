/*
 * Builds each supported view model around the injected database, so every screen's model works on
 * the same AppDatabase instance. The requested class is matched against five known types, and each
 * is built through a constructor that takes the database. Any other class fails.
 */
package com.britetro.mydreamtv.factory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.database.category.CategoryViewModel;
import com.britetro.mydreamtv.database.channel.ChannelViewModel;
import com.britetro.mydreamtv.database.favorite.FavoriteViewModel;
import com.britetro.mydreamtv.database.movies.LatestMoviesViewModel;
import com.britetro.mydreamtv.database.series.LatestSeriesViewModel;

import javax.inject.Inject;

/** Creates the app's view models over the one database. */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final AppDatabase database;

    @Inject
    public ViewModelFactory(AppDatabase database) {
        this.database = database;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The match uses ==, so a subclass of a listed model does not match and falls through to
        // the exception.
        if (modelClass == ChannelViewModel.class) {
            return modelClass.cast(new ChannelViewModel(database));
        }
        if (modelClass == CategoryViewModel.class) {
            return modelClass.cast(new CategoryViewModel(database));
        }
        if (modelClass == FavoriteViewModel.class) {
            return modelClass.cast(new FavoriteViewModel(database));
        }
        if (modelClass == LatestMoviesViewModel.class) {
            return modelClass.cast(new LatestMoviesViewModel(database));
        }
        if (modelClass == LatestSeriesViewModel.class) {
            return modelClass.cast(new LatestSeriesViewModel(database));
        }
        // Reached for any class not listed above, for example a new view model added without its
        // own branch here.
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
