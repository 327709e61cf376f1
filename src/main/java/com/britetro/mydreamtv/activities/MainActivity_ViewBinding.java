/*
 * Connects MainActivity to its layout. The constructor looks up each required view by id, stores
 * it in the activity's fields, and attaches listeners that forward clicks and focus changes to the
 * activity's handler methods, with clicks routed through DebouncingOnClickListener. The menu entry
 * views are also kept here so that unbind can detach their listeners and null every field.
 */
package com.britetro.mydreamtv.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moonstar.player.R;

/**
 * Keeps the target and the seven entry views until unbind; a null target marks the binding as
 * already cleared.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View liveView;

  private View moviesView;

  private View exitView;

  private View onDemandView;

  private View radioView;

  private View seriesView;

  private View settingsView;

  /**
   * Every view is required: findRequiredView and findRequiredViewAsType fail on a missing id or a
   * wrong type, and the quoted field and method names go into the error message.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mLatestMoviesRV = Utils.findRequiredViewAsType(source, R.id.rv_latest_movies, "field 'mLatestMoviesRV'", RecyclerView.class);
    target.mLatestSeriesRV = Utils.findRequiredViewAsType(source, R.id.rv_latest_series, "field 'mLatestSeriesRV'", RecyclerView.class);
    target.mMovieBackground = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mMovieBackground'", ImageView.class);
    target.guideline = Utils.findRequiredViewAsType(source, R.id.guideline, "field 'guideline'", Guideline.class);
    target.messagesTxtView = Utils.findRequiredViewAsType(source, R.id.messages_txt_view, "field 'messagesTxtView'", TextView.class);
    target.messageLinearLayout = Utils.findRequiredViewAsType(source, R.id.messages_layout, "field 'messageLinearLayout'", ConstraintLayout.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logo_imageView, "field 'logoImageView'", ImageView.class);
    target.accountValid = Utils.findRequiredViewAsType(source, R.id.account_valid, "field 'accountValid'", TextView.class);
    target.macaddress = Utils.findRequiredViewAsType(source, R.id.mac_address, "field 'macaddress'", TextView.class);
    // The on-demand entry gets a focus listener only, so clicking it does nothing through this
    // binding.
    view = Utils.findRequiredView(source, R.id.lil_ondemand, "field 'onDemandLinearLayout' and method 'lilOndemandHasFocused'");
    target.onDemandLinearLayout = Utils.castView(view, R.id.lil_ondemand, "field 'onDemandLinearLayout'", LinearLayout.class);
    onDemandView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilOndemandHasFocused(p1);
      }
    });
    // The radio entry is stored in an activity field, so observeRadioChannels can make it visible,
    // and it is also wired for both click and focus.
    view = Utils.findRequiredView(source, R.id.lil_radio, "field 'radioLinearLayout', method 'lilRadioHasClicked', and method 'lilRadioHasFocused'");
    target.radioLinearLayout = Utils.castView(view, R.id.lil_radio, "field 'radioLinearLayout'", LinearLayout.class);
    radioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilRadioHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilRadioHasFocused(p1);
      }
    });
    // Live, movies, series, settings and exit have no activity field; only this class keeps
    // references to their views.
    view = Utils.findRequiredView(source, R.id.lil_live, "method 'lilLiveHasClicked' and method 'lilLiveHasFocused'");
    liveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilLiveHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilLiveHasFocused(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.lil_movies, "method 'lilMoviesHasClicked' and method 'lilMoviesHasFocused'");
    moviesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilMoviesHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilMoviesHasFocused(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.lil_series, "method 'lilSeriesHasClicked' and method 'lilSeriesHasFocused'");
    seriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilSeriesHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilSeriesHasFocused(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.lil_settings, "method 'lilSettingsHasClicked' and method 'lilSettingsHasFocused'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilSettingsHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilSettingsHasFocused(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.lil_exit, "method 'lilExitHasClicked' and method 'lilExitHasFocused'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lilExitHasClicked();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.lilExitHasFocused(p1);
      }
    });
  }

  /**
   * Clearing target first means a repeated unbind fails fast at the null check instead of touching
   * views that were already released.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLatestMoviesRV = null;
    target.mLatestSeriesRV = null;
    target.mMovieBackground = null;
    target.guideline = null;
    target.messagesTxtView = null;
    target.messageLinearLayout = null;
    target.logoImageView = null;
    target.accountValid = null;
    target.macaddress = null;
    target.onDemandLinearLayout = null;
    target.radioLinearLayout = null;

    // Listeners are removed before the references are dropped, so these views can no longer call
    // back into the unbound activity.
    onDemandView.setOnFocusChangeListener(null);
    onDemandView = null;
    radioView.setOnClickListener(null);
    radioView.setOnFocusChangeListener(null);
    radioView = null;
    liveView.setOnClickListener(null);
    liveView.setOnFocusChangeListener(null);
    liveView = null;
    moviesView.setOnClickListener(null);
    moviesView.setOnFocusChangeListener(null);
    moviesView = null;
    seriesView.setOnClickListener(null);
    seriesView.setOnFocusChangeListener(null);
    seriesView = null;
    settingsView.setOnClickListener(null);
    settingsView.setOnFocusChangeListener(null);
    settingsView = null;
    exitView.setOnClickListener(null);
    exitView.setOnFocusChangeListener(null);
    exitView = null;
  }
}
