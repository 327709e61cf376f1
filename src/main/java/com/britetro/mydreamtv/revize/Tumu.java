/*
 * Inserts a virtual "All" category with id "-2" into a category list once, placing it right after
 * a leading "-1" category. After inserting, it posts a task on rv_packages that moves focus to
 * that list when focus is missing or sits in a search or text field, then calls Arama.ac. sirala
 * sorts content newest first by numeric timestamp, but only when "-2" is the selected category.
 */
package com.britetro.mydreamtv.revize;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.ListItem;
import com.britetro.mydreamtv.model.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * MBM Revize: "Tümü" sanal kategorisi. Kategori listesine {@code "-2"} kimlikli bir kategori
 * eklenir ("-1" kimlikli kategori başta ise onun hemen arkasına); seçildiğinde içerikler zamana
 * göre yeniden eskiye sıralanır.
 */
public final class Tumu {
    /** Listeye eklenen kategori kimliği. */
    public static final String ID = "-2";

    private Tumu() {
    }

    /**
     * The label language follows the default locale.
     */
    private static boolean tr() {
        return Locale.getDefault().getLanguage().equals("tr");
    }

    /**
     * "Tümü" kategorisini listeye bir kez ekler; ardından {@code rv_packages} görünümüne odak
     * verip aramayı hazırlar.
     */
    public static void ekle(final Context context, List list) {
        try {
            // A null or empty list is left untouched.
            if (list == null || list.isEmpty()) return;
            String postId = null;
            for (Object o : list) {
                if (!(o instanceof Category)) continue;
                Category c = (Category) o;
                // Returning here also skips the focus and Arama step on repeat calls.
                if (ID.equals(c.getId())) return; /* zaten eklenmiş */
                // Takes the postId of the first category that has one; it stays null if none do.
                if (postId == null && c.getPostId() != null) postId = c.getPostId();
            }
            // Example: ids -1, 5, 7 become -1, -2, 5, 7, while ids 5, 7 become -2, 5, 7.
            int insertAt = !list.isEmpty() && list.get(0) instanceof Category
                    && "-1".equals(((Category) list.get(0)).getId()) ? 1 : 0;
            list.add(insertAt, new Category(ID, tr() ? "Tümü" : Dil.en("All"), postId));
            if (context instanceof Activity) {
                final Activity act = (Activity) context;
                int rvId = act.getResources().getIdentifier("rv_packages", "id", act.getPackageName());
                final View rv = rvId != 0 ? act.findViewById(rvId) : null;
                if (rv != null) {
                    // Posting defers the work until the view's pending layout work has run.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            try { /* odak yoksa ya da bir arama/metin alanındaysa listeye al */
                                if (act.getCurrentFocus() == null
                                        || act.getCurrentFocus().getClass().getName().contains("SearchView")
                                        || act.getCurrentFocus().getClass().getName().contains("EditText"))
                                    rv.requestFocus();
                            } catch (Throwable ignored) {
                            }
                            // Called whether or not focus was moved.
                            Arama.ac(act);
                        }
                    });
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Seçili kategori "Tümü" ise içerikleri zamana göre yeniden eskiye sıralar; zamanı okunamayan
     * öğeler 0 sayılır.
     */
    public static void sirala(Category secili, List liste) {
        try {
            // Lists with fewer than two items are not sorted.
            if (secili == null || !ID.equals(secili.getId()) || liste == null || liste.size() < 2) return;
            Collections.sort(liste, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    long ta = zaman(a), tb = zaman(b);
                    // Descending order, so ta=200 and tb=100 give -1 and a comes first;
                    // Collections.sort is stable, so equal times keep their order.
                    return ta == tb ? 0 : ta > tb ? -1 : 1;
                }
            });
        } catch (Throwable ignored) {
        }
    }

    private static long zaman(Object o) {
        try {
            String s = null;
            if (o instanceof ListItem)
                s = ((ListItem) o).getTimestamp();
            else if (o instanceof MediaItem)
                s = ((MediaItem) o).getTimestamp();
            if (s == null) return 0;
            s = s.trim();
            // Example: "  42 " trims to 42; non-numeric text throws and counts as 0, which sorts
            // such items last.
            return s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (Throwable t) {
            return 0;
        }
    }
}
