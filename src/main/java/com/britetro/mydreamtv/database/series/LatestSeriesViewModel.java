/*
 * Each method runs its SeriesDao query at once and publishes the result with setValue, so calls
 * belong on the main thread, which the database permits. Observers read the lists through the
 * matching getters, and each call replaces that list's previous value.
 */
package com.britetro.mydreamtv.database.series;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.Series;

import java.util.List;

/** Series lists: the latest additions, a name search and a category. */
public class LatestSeriesViewModel extends ViewModel {

    /**
     * The latest list holds at most 30 series, most recently modified first.
     */
    private static final int LATEST_LIMIT = 30;

    private final SeriesDao seriesDao;
    private final MutableLiveData<List<Series>> latestSeries = new MutableLiveData<>();
    private final MutableLiveData<List<Series>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<List<Series>> seriesByCategory = new MutableLiveData<>();

    public LatestSeriesViewModel(AppDatabase database) {
        this.seriesDao = database.seriesDao();
    }

    public void fetchLatestSeries() {
        latestSeries.setValue(seriesDao.getLatestSeries(LATEST_LIMIT));
    }

    public LiveData<List<Series>> getLatestSeries() {
        return latestSeries;
    }

    /** An empty query gives every series. */
    public void setSearchQuery(String query) {
        // A null query is treated as empty, so it also returns every series instead of passing
        // null into LIKE.
        searchResults.setValue(seriesDao.search(query == null ? "" : query));
    }

    public LiveData<List<Series>> getSearchResults() {
        return searchResults;
    }

    public void setCategoryId(String categoryId) {
        // A null or unknown id matches no row and publishes an empty list.
        seriesByCategory.setValue(seriesDao.getSeries(categoryId));
    }

    public LiveData<List<Series>> getSeriesByCategory() {
        return seriesByCategory;
    }
}
