/*
 * Room entity and Gson model for one movie, keyed by stream_id. It implements ListItem through its
 * added time, so movies can be sorted newest first.
 */
package com.britetro.mydreamtv.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

/** A VOD stream of the panel (get_vod_streams). */
@Entity(tableName = "movies_table", primaryKeys = "stream_id")
public class Movie implements ListItem {

    @SerializedName("num")
    public Integer num;

    @SerializedName("name")
    public String name;

    /**
     * A primitive int primary key, so a movie whose JSON lacks stream_id gets 0.
     */
    @ColumnInfo(name = "stream_id")
    @SerializedName("stream_id")
    public int streamId;

    @ColumnInfo(name = "stream_icon")
    @SerializedName("stream_icon")
    public String streamIcon;

    @SerializedName("rating")
    public String rating;

    @SerializedName("added")
    public String added;

    @ColumnInfo(name = "category_id")
    @SerializedName("category_id")
    public String categoryId;

    /**
     * The file extension the stream is served with. It has no accessor and is read as a public
     * field.
     */
    @ColumnInfo(name = "container_extension")
    @SerializedName("container_extension")
    public String containerExtension;

    public Integer getId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return streamIcon;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Returns added, epoch seconds as text under the ListItem rule, which may be null or empty.
     */
    @Override
    public String getTimestamp() {
        return added;
    }
}
