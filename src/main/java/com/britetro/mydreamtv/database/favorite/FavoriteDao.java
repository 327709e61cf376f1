/*
 * Room access to the per-item favourite and lock flags. Because rows are keyed by entityId and
 * origin, the same id can carry separate flags as a channel, category, movie or series. Calling
 * insertIfAbsent and then setFavorite or setLocked changes one flag and keeps the other, whereas
 * insert overwrites both.
 */
package com.britetro.mydreamtv.database.favorite;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britetro.mydreamtv.model.CategoryUpdate;

import java.util.List;

/** item_settings_table: favourite and lock flags keyed by (entityId, origin). */
@Dao
public interface FavoriteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CategoryUpdate update);

    /**
     * IGNORE leaves an existing row untouched, so calling this before an UPDATE ensures a row
     * exists without resetting its other flag.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(CategoryUpdate update);

    /**
     * Updates nothing when no row matches, which is why callers insert first.
     */
    @Query("UPDATE item_settings_table SET isFavorite = :value WHERE entityId = :entityId AND origin = :origin")
    void setFavorite(String entityId, int origin, boolean value);

    @Query("UPDATE item_settings_table SET isLocked = :value WHERE entityId = :entityId AND origin = :origin")
    void setLocked(String entityId, int origin, boolean value);

    /**
     * 0 means the item is not a favourite; callers compare the count rather than read a boolean.
     */
    @Query("SELECT COUNT(*) FROM item_settings_table WHERE entityId = :entityId AND origin = :origin AND isFavorite = 1")
    int getFavoriteCount(String entityId, int origin);

    @Query("SELECT COUNT(*) FROM item_settings_table WHERE entityId = :entityId AND origin = :origin AND isLocked = 1")
    int getLockCount(String entityId, int origin);

    /**
     * Used to build a set once per list load instead of querying once per item.
     */
    @Query("SELECT entityId FROM item_settings_table WHERE origin = :origin AND isFavorite = 1")
    List<String> getFavoriteIds(int origin);

    @Query("SELECT entityId FROM item_settings_table WHERE origin = :origin AND isLocked = 1")
    List<String> getLockedIds(int origin);
}
