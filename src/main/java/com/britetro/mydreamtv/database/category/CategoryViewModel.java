package com.britetro.mydreamtv.database.category;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.britetro.mydreamtv.activities.LiveActivity;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.revize.Dil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Category lists headed by the virtual category "-1": favourites on the live screen, latest
 * additions on the movie and series screens.
 */
public class CategoryViewModel extends ViewModel {

    private static final String VIRTUAL_ID = "-1";

    private final CategoryDao categoryDao;
    private final MutableLiveData<List<Category>> categories = new MutableLiveData<>();

    public CategoryViewModel(AppDatabase database) {
        this.categoryDao = database.categoryDao();
    }

    /** Movie or series categories (type "vod" / "series"), "-1" being the latest additions. */
    public void loadCategories(String type, boolean showAdult) {
        Category latest = new Category(VIRTUAL_ID, label("Son Eklenenler", "Latest"), type);
        categories.setValue(withHead(latest, categoryDao.getCategories(type), showAdult));
    }

    /**
     * Live categories holding streams of the screen's mode (id "live" or "radio_streams"), "-1"
     * being the favourites.
     */
    public void loadCategories(String type, String id, boolean showAdult) {
        Category favorites = new Category(VIRTUAL_ID, label("Favoriler", "Favourites"), type);
        boolean radio = "radio_streams".equals(id);
        categories.setValue(withHead(favorites, categoryDao.getLiveCategories(type, radio), showAdult));
    }

    public LiveData<List<Category>> getCategories() {
        return categories;
    }

    private static List<Category> withHead(Category head, List<Category> stored, boolean showAdult) {
        List<Category> list = new ArrayList<>();
        list.add(head);
        for (Category category : stored) {
            if (showAdult || !LiveActivity.isAdultCategory(category.getName() == null ? "" : category.getName())) {
                list.add(category);
            }
        }
        return list;
    }

    private static String label(String tr, String en) {
        return Locale.getDefault().getLanguage().equals("tr") ? tr : Dil.en(en);
    }
}
