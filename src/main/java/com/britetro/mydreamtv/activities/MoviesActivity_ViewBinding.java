/*
 * Connects a MoviesActivity to its inflated layout. The constructor looks up each required view in
 * source by id and stores it in the activity's fields. It also attaches two listeners: a debounced
 * click on the search control that calls onSearchClicked, and an item-selected listener on the
 * category list that passes the position to onCategoryItemClick. After its listener is set, the
 * category list is handed to KategoriTik.bagla and IzgaraKaydir.kur. unbind undoes the field and
 * listener work once, and a second call throws.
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

public class MoviesActivity_ViewBinding implements Unbinder {
  private MoviesActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's own field has been nulled.
   */
  private View searchButtonView;

  private View packagesView;

  /**
   * Utils.findRequiredView throws when an id is absent from source, so a layout missing any of
   * these views fails here instead of leaving a null field. The description strings name the field
   * and method for that error message.
   */
  public MoviesActivity_ViewBinding(final MoviesActivity target, View source) {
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
    target.mMoviesRV = Utils.findRequiredViewAsType(source, R.id.rv_movies, "field 'mMoviesRV'", VerticalGridView.class);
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
    MoviesActivity target = this.target;
    // target doubles as the bound flag; nulling it before anything else makes a repeated unbind
    // fail fast instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSearch = null;
    target.screenTitle = null;
    target.timeNow = null;
    target.dateNow = null;
    target.mMoviesRV = null;
    target.packagesRV = null;
    target.searchView = null;

    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    ((AdapterView<?>) packagesView).setOnItemSelectedListener(null);
    packagesView = null;
  }
}
