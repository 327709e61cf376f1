package com.britetro.mydreamtv.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

/**
 * A panel category. The third field is its content type ("live", "vod", "series"); the panel
 * JSON does not carry it, so whoever stores a parsed list sets {@link #type} first.
 */
@Entity(tableName = "categories_table", primaryKeys = {"category_id", "type"})
public class Category {

    public enum ContentType {
        TYPE_LIVE("live"),
        TYPE_MOVIE("vod"),
        TYPE_SERIES("series");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @NonNull
    @ColumnInfo(name = "category_id")
    @SerializedName("category_id")
    public String id;

    @ColumnInfo(name = "category_name")
    @SerializedName("category_name")
    public String name;

    @ColumnInfo(name = "parent_id")
    @SerializedName("parent_id")
    public Integer parentId;

    @NonNull
    public String type;

    public Category() {
    }

    @Ignore
    public Category(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPostId() {
        return type;
    }
}
