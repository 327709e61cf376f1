/*
 * Each method runs its MovieDao query at once and publishes the result with setValue, so calls
 * belong on the main thread, which the database permits. Observers read the lists through the
 * matching getters, and each call replaces that list's previous value.
 */
package com.britetro.mydreamtv.database.movies;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.Movie;

import java.util.List;

/** Movie lists: the latest additions, a name search and a category. */
public class LatestMoviesViewModel extends ViewModel {

    /**
     * The latest-additions list holds at most 30 movies, newest added first.
     */
    private static final int LATEST_LIMIT = 30;

    private final MovieDao movieDao;
    private final MutableLiveData<List<Movie>> latestMovies = new MutableLiveData<>();
    private final MutableLiveData<List<Movie>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<List<Movie>> moviesByCategory = new MutableLiveData<>();

    public LatestMoviesViewModel(AppDatabase database) {
        this.movieDao = database.movieDao();
    }

    public void fetchLatestMovies() {
        latestMovies.setValue(movieDao.getLatestMovies(LATEST_LIMIT));
    }

    public LiveData<List<Movie>> getLatestMovies() {
        return latestMovies;
    }

    /** An empty query gives every movie. */
    public void setSearchQuery(String query) {
        // A null query is treated as empty, so it also returns every movie instead of passing null
        // into LIKE.
        searchResults.setValue(movieDao.search(query == null ? "" : query));
    }

    public LiveData<List<Movie>> getSearchResults() {
        return searchResults;
    }

    public void setCategoryId(String categoryId) {
        // A null or unknown id matches no row and publishes an empty list.
        moviesByCategory.setValue(movieDao.getMovies(categoryId));
    }

    public LiveData<List<Movie>> getMoviesByCategory() {
        return moviesByCategory;
    }
}
