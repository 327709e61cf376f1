/*
 * Attaches a SeriesActivity to its layout by finding each required view in source by id and
 * assigning it to the activity's fields. A debounced click on the search control forwards to
 * onSearchClicked. Selecting an item in the category list forwards the position to
 * onCategoryItemClick. Once that listener is in place, the list is passed to KategoriTik.bagla and
 * IzgaraKaydir.kur. unbind clears the fields and both listeners, and it may run only once.
 */
package com.britetro.mydreamtv.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.britetro.mydreamtv.revize.IzgaraKaydir;
import com.britetro.mydreamtv.revize.KategoriTik;
import com.moonstar.player.R;

public class SeriesActivity_ViewBinding implements Unbinder {
  private SeriesActivity target;

  /**
   * Held so unbind can still reach the view to remove its click listener after target's field is
   * cleared.
   */
  private View searchButtonView;

  private View packagesView;

  /**
   * A layout lacking any of these ids makes Utils.findRequiredView throw with the quoted field and
   * method names, so a missing view fails while binding rather than as a later null.
   */
  public SeriesActivity_ViewBinding(final SeriesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_button_control, "field 'tvSearch' and method 'onSearchClicked'");
    target.tvSearch = Utils.castView(view, R.id.search_button_control, "field 'tvSearch'", ConstraintLayout.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchClicked(clicked);
      }
    });
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.screenTitle, "field 'screenTitle'", TextView.class);
    target.timeNow = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeNow'", TextView.class);
    target.dateNow = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateNow'", TextView.class);
    target.mSeriesRV = Utils.findRequiredViewAsType(source, R.id.rv_movies, "field 'mSeriesRV'", VerticalGridView.class);
    view = Utils.findRequiredView(source, R.id.rv_packages, "field 'packagesRV' and method 'onCategoryItemClick'");
    target.packagesRV = Utils.castView(view, R.id.rv_packages, "field 'packagesRV'", ListView.class);
    packagesView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        target.onCategoryItemClick(parent, position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    KategoriTik.bagla((AdapterView<?>) view);
    IzgaraKaydir.kur((AdapterView<?>) view);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    SeriesActivity target = this.target;
    // A null target means unbind already ran; clearing it first turns a second call into an
    // immediate IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSearch = null;
    target.screenTitle = null;
    target.timeNow = null;
    target.dateNow = null;
    target.mSeriesRV = null;
    target.packagesRV = null;
    target.searchView = null;

    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    ((AdapterView<?>) packagesView).setOnItemSelectedListener(null);
    packagesView = null;
  }
}
