/*
 * Room queries over series_table. The table is replaced in bulk at sign-in, and reads serve the
 * most recently modified series, a category and a name search.
 */
package com.britetro.mydreamtv.database.series;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britetro.mydreamtv.model.Series;

import java.util.List;

@Dao
public interface SeriesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Series> series);

    @Query("DELETE FROM series_table")
    void deleteAll();

    /**
     * last_modified is cast to an integer so it sorts by number. As text, "9" would rank above
     * "10" in descending order.
     */
    @Query("SELECT * FROM series_table ORDER BY CAST(last_modified AS INTEGER) DESC LIMIT :limit")
    List<Series> getLatestSeries(int limit);

    @Query("SELECT * FROM series_table WHERE category_id = :categoryId ORDER BY num")
    List<Series> getSeries(String categoryId);

    @Query("SELECT * FROM series_table WHERE name LIKE '%' || :query || '%' ORDER BY num")
    List<Series> search(String query);
}
