/*
 * Room queries over movies_table. The table is replaced in bulk at sign-in, and reads serve the
 * latest additions, a category and a name search.
 */
package com.britetro.mydreamtv.database.movies;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britetro.mydreamtv.model.Movie;

import java.util.List;

@Dao
public interface MovieDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Movie> movies);

    @Query("DELETE FROM movies_table")
    void deleteAll();

    /**
     * added is cast to an integer so it sorts by number. As text, "9" would rank above "10" in
     * descending order.
     */
    @Query("SELECT * FROM movies_table ORDER BY CAST(added AS INTEGER) DESC LIMIT :limit")
    List<Movie> getLatestMovies(int limit);

    @Query("SELECT * FROM movies_table WHERE category_id = :categoryId ORDER BY num")
    List<Movie> getMovies(String categoryId);

    /**
     * An empty query matches every movie with a name, in num order.
     */
    @Query("SELECT * FROM movies_table WHERE name LIKE '%' || :query || '%' ORDER BY num")
    List<Movie> search(String query);
}
