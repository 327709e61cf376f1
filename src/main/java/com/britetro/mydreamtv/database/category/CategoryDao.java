package com.britetro.mydreamtv.database.category;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britetro.mydreamtv.model.Category;

import java.util.List;

@Dao
public interface CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Category> categories);

    @Query("DELETE FROM categories_table")
    void deleteAll();

    /** In panel order. */
    @Query("SELECT * FROM categories_table WHERE type = :type ORDER BY rowid")
    List<Category> getCategories(String type);

    /** Categories holding radio streams (radio true) or other live streams (radio false), in panel order. */
    @Query("SELECT * FROM categories_table WHERE type = :type AND category_id IN "
            + "(SELECT category_id FROM channels_table WHERE (stream_type IS 'radio_streams') = :radio) ORDER BY rowid")
    List<Category> getLiveCategories(String type, boolean radio);
}
