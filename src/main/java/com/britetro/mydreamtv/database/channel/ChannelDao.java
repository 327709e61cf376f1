/*
 * Room queries over channels_table, which holds both live and radio streams. Sign-in replaces all
 * rows; screens read them by category, by radio type, by name or by favourite flag.
 */
package com.britetro.mydreamtv.database.channel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britetro.mydreamtv.model.Channel;

import java.util.List;

/** Lists come in panel order (num). */
@Dao
public interface ChannelDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Channel> channels);

    @Query("DELETE FROM channels_table")
    void deleteAll();

    @Query("SELECT * FROM channels_table WHERE category_id = :categoryId ORDER BY num")
    List<Channel> getChannels(String categoryId);

    @Query("SELECT * FROM channels_table WHERE stream_type = 'radio_streams' ORDER BY num")
    List<Channel> getRadioChannels();

    /**
     * The query is wrapped in % on both sides, so an empty string matches every row with a name.
     * SQLite LIKE ignores case only for ASCII letters.
     */
    @Query("SELECT * FROM channels_table WHERE name LIKE '%' || :query || '%' ORDER BY num")
    List<Channel> search(String query);

    /**
     * stream_id is cast to text because favourite entityIds are stored as text; origin 1 marks
     * live-channel entries.
     */
    @Query("SELECT * FROM channels_table WHERE CAST(stream_id AS TEXT) IN "
            + "(SELECT entityId FROM item_settings_table WHERE origin = 1 AND isFavorite = 1) ORDER BY num")
    List<Channel> getFavoriteChannels();
}
