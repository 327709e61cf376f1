package com.britetro.mydreamtv.database.favorite;

import androidx.lifecycle.ViewModel;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.CategoryUpdate;

/**
 * Favourite and lock flags in item_settings_table, read and written synchronously.
 * origin: 1 live channel, 2 category, 3 movie, 4 series.
 */
public class FavoriteViewModel extends ViewModel {

    private static final int FIELD_FAVORITE = 1;

    private final FavoriteDao favoriteDao;

    public FavoriteViewModel(AppDatabase database) {
        this.favoriteDao = database.favoriteDao();
    }

    public int getFavoriteCount(String entityId, int origin) {
        return favoriteDao.getFavoriteCount(entityId, origin);
    }

    public int getLockCount(String entityId, int origin) {
        return favoriteDao.getLockCount(entityId, origin);
    }

    /** Stores both flags of the item as given. */
    public void updateFavorite(CategoryUpdate update) {
        favoriteDao.insert(update);
    }

    /** Sets one flag, field 1 the favourite or 2 the lock, and keeps the other. */
    public void setFavorite(String entityId, int origin, boolean value, int field) {
        favoriteDao.insertIfAbsent(new CategoryUpdate(entityId, false, false, origin));
        if (field == FIELD_FAVORITE) {
            favoriteDao.setFavorite(entityId, origin, value);
        } else {
            favoriteDao.setLocked(entityId, origin, value);
        }
    }
}
