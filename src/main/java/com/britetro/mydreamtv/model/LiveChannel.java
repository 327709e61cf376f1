/*
 * Field layout shared by stored channels. Gson fills it from the panel JSON by the SerializedName
 * keys, and Room maps it to columns through Channel. The favourite and lock flags live only in
 * memory and are set after loading. stream_id is the key, and getId returns it as well.
 */
package com.britetro.mydreamtv.model;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

/**
 * A live or radio stream of the panel. Every instance is a {@link Channel}: the revize helpers
 * name it LiveChannel, the screens and adapters name it Channel. The id is the panel's stream id.
 */
public abstract class LiveChannel {

    /**
     * Boxed, so a missing num stays null. It has no ColumnInfo, so Room names its column after the
     * field, as it does for name and added.
     */
    @SerializedName("num")
    public Integer num;

    @SerializedName("name")
    public String name;

    @ColumnInfo(name = "stream_type")
    @SerializedName("stream_type")
    public String streamType;

    /**
     * A primitive int, so JSON without stream_id leaves 0. This is the primary key of
     * channels_table.
     */
    @ColumnInfo(name = "stream_id")
    @SerializedName("stream_id")
    public int streamId;

    @ColumnInfo(name = "stream_icon")
    @SerializedName("stream_icon")
    public String streamIcon;

    @ColumnInfo(name = "epg_channel_id")
    @SerializedName("epg_channel_id")
    public String epgChannelId;

    @SerializedName("added")
    public String added;

    @ColumnInfo(name = "category_id")
    @SerializedName("category_id")
    public String categoryId;

    @ColumnInfo(name = "custom_sid")
    @SerializedName("custom_sid")
    public String customSid;

    @ColumnInfo(name = "tv_archive")
    @SerializedName("tv_archive")
    public Integer tvArchive;

    @ColumnInfo(name = "direct_source")
    @SerializedName("direct_source")
    public String directSource;

    @ColumnInfo(name = "tv_archive_duration")
    @SerializedName("tv_archive_duration")
    public Integer tvArchiveDuration;

    /** 1 when the channel is a favourite (item_settings_table, origin 1). */
    @Ignore
    public int favorite;

    /** 1 when the channel is locked (item_settings_table, origin 1). */
    @Ignore
    public int lock;

    /**
     * Package-private, so only classes in this package, such as Channel, can extend it. Room
     * reaches it through Channel's no-argument constructor.
     */
    LiveChannel() {
    }

    /** A null stream id falls back to id; both name the same panel stream. */
    LiveChannel(int id, Integer num, String name, String streamType, Integer streamId, String streamIcon,
                String epgChannelId, String added, String categoryId, String customSid, Integer tvArchive,
                String directSource, Integer tvArchiveDuration, int favorite, int lock) {
        this.num = num;
        this.name = name;
        this.streamType = streamType;
        // For example, a null streamId with id 42 stores 42, and streamId 7 with id 42 stores 7.
        this.streamId = streamId != null ? streamId : id;
        this.streamIcon = streamIcon;
        this.epgChannelId = epgChannelId;
        this.added = added;
        this.categoryId = categoryId;
        this.customSid = customSid;
        this.tvArchive = tvArchive;
        this.directSource = directSource;
        this.tvArchiveDuration = tvArchiveDuration;
        this.favorite = favorite;
        this.lock = lock;
    }

    /**
     * Returns the same value as getStreamId, auto-boxed from the int field, so it is never null.
     */
    public Integer getId() {
        return streamId;
    }

    public Integer getStreamId() {
        return streamId;
    }

    public Integer getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    /**
     * getStreamIcon, getLogo and getImage all return the same streamIcon value.
     */
    public String getLogo() {
        return streamIcon;
    }

    public String getImage() {
        return streamIcon;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public String getAdded() {
        return added;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCustomSid() {
        return customSid;
    }

    public Integer getTvArchive() {
        return tvArchive;
    }

    public String getDirectSource() {
        return directSource;
    }

    public Integer getTvArchiveDuration() {
        return tvArchiveDuration;
    }

    /** Never null; "" means the URL is built from the stream id (StreamUrls.streamUrl). */
    public String getStreamUrl() {
        return "";
    }

    public int getFavorite() {
        return favorite;
    }

    /**
     * Changes only this object. The stored flag lives in item_settings_table and is not written
     * here.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    /**
     * Same effect as setLock: both set the lock field.
     */
    public void setLocked(int lock) {
        this.lock = lock;
    }
}
