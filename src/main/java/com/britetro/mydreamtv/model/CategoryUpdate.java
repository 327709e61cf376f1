package com.britetro.mydreamtv.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * The favourite and lock flags of one item. origin: 1 live channel, 2 category, 3 movie,
 * 4 series; entityId is the item's panel id as text.
 */
@Entity(tableName = "item_settings_table", primaryKeys = {"entityId", "origin"})
public class CategoryUpdate {

    @NonNull
    public String entityId;

    public boolean isFavorite;

    public boolean isLocked;

    public int origin;

    public CategoryUpdate(@NonNull String entityId, boolean isFavorite, boolean isLocked, int origin) {
        this.entityId = entityId;
        this.isFavorite = isFavorite;
        this.isLocked = isLocked;
        this.origin = origin;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }
}
