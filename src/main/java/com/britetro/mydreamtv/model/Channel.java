/*
 * Room entity for live and radio streams. It adds no fields, so the table's columns are the ones
 * LiveChannel declares, keyed by stream_id.
 */
package com.britetro.mydreamtv.model;

import androidx.room.Entity;
import androidx.room.Ignore;

/** The stored form of {@link LiveChannel}: one row per live or radio stream ("live", "radio_streams"). */
@Entity(tableName = "channels_table", primaryKeys = "stream_id")
public class Channel extends LiveChannel {

    public Channel() {
    }

    @Ignore
    public Channel(int id, Integer num, String name, String streamType, Integer streamId, String streamIcon,
                   String epgChannelId, String added, String categoryId, String customSid, Integer tvArchive,
                   String directSource, Integer tvArchiveDuration, int favorite, int lock) {
        super(id, num, name, streamType, streamId, streamIcon, epgChannelId, added, categoryId, customSid,
                tvArchive, directSource, tvArchiveDuration, favorite, lock);
    }
}
