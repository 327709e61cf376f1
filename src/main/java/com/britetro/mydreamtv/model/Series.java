/*
 * Room entity and Gson model for one series, keyed by series_id. Its getTimestamp returns
 * last_modified, so series sort by their latest change. MediaItem reuses these fields for history
 * rows.
 */
package com.britetro.mydreamtv.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

/** A series of the panel (get_series). */
@Entity(tableName = "series_table", primaryKeys = "series_id")
public class Series implements ListItem {

    @SerializedName("num")
    public Integer num;

    @SerializedName("name")
    public String name;

    /**
     * A primitive int primary key, so JSON without series_id leaves 0.
     */
    @ColumnInfo(name = "series_id")
    @SerializedName("series_id")
    public int seriesId;

    @SerializedName("cover")
    public String cover;

    @SerializedName("plot")
    public String plot;

    @SerializedName("cast")
    public String cast;

    @SerializedName("director")
    public String director;

    @SerializedName("genre")
    public String genre;

    /**
     * The JSON key is camel case, unlike the others. With no ColumnInfo, the column is also named
     * releaseDate.
     */
    @SerializedName("releaseDate")
    public String releaseDate;

    @ColumnInfo(name = "last_modified")
    @SerializedName("last_modified")
    public String lastModified;

    @SerializedName("rating")
    public String rating;

    /**
     * Stored as text, not a number. MediaItem fills it with String.valueOf of a double, so 4.5
     * becomes "4.5".
     */
    @ColumnInfo(name = "rating_5based")
    @SerializedName("rating_5based")
    public String rating5based;

    @ColumnInfo(name = "youtube_trailer")
    @SerializedName("youtube_trailer")
    public String youtubeTrailer;

    @ColumnInfo(name = "episode_run_time")
    @SerializedName("episode_run_time")
    public String episodeRunTime;

    @ColumnInfo(name = "category_id")
    @SerializedName("category_id")
    public String categoryId;

    /**
     * Auto-boxed from the int key, so it is never null.
     */
    public Integer getId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return cover;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public String getTimestamp() {
        return lastModified;
    }
}
