/*
 * Fills LiveActivity's view fields from an inflated root and routes view events to the activity's
 * handlers. The constructor looks up each required id, casts it to the field's type and stores it
 * on the target. It hooks the channel and package lists' click, long-click and selection events,
 * and five debounced button clicks. The views that received listeners are also kept here so that
 * unbind() can detach them. unbind() nulls every field and listener and may run once: a second
 * call throws.
 */
package com.britetro.mydreamtv.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.moonstar.player.R;

import org.videolan.libvlc.util.VLCVideoLayout;

public class LiveActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(). A null value is what marks the bindings as already cleared.
   */
  private LiveActivity target;

  /**
   * The fields from here down hold only the views that got listeners, so unbind() can remove those
   * listeners after the target's own fields are nulled.
   */
  private View channelsView;

  private View packagesView;

  private View searchIconView;

  private View tvLockIconView;

  private View audioBtnView;

  private View favoriteListView;

  private View addFavoriteView;

  public LiveActivity_ViewBinding(final LiveActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description appears only in the exception thrown when the id is missing or the
    // view has another type. The view id comes from the R class of the com.moonstar.player
    // package.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'playerView'", PlayerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    // The view is looked up once and cast separately, so the same instance becomes the field and
    // gets all three listeners.
    view = Utils.findRequiredView(source, R.id.channels, "field 'channelsRV', method 'onChannelItemClick', method 'onLongChannelItemClick', and method 'onChannelItemSelected'");
    target.channelsRV = Utils.castView(view, R.id.channels, "field 'channelsRV'", ListView.class);
    channelsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the adapter view and the position reach the activity. The row view and the row id
        // are dropped.
        target.onChannelItemClick(p0, p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The activity's boolean is returned as-is, so it decides whether the long press counts as
        // consumed.
        return target.onLongChannelItemClick(p0, p2);
      }
    });
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onChannelItemSelected(p0, p2);
      }

      // Losing the selection is ignored. Only an actual selection, for example from D-pad focus
      // moving, is forwarded.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", ConstraintLayout.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBar'", ConstraintLayout.class);
    // The package list is wired like the channel list, except that a long press goes to
    // onLongCategoryItemClick.
    view = Utils.findRequiredView(source, R.id.packages, "field 'packagesRV', method 'onPackageItemClick', method 'onLongCategoryItemClick', and method 'onPackageItemSelected'");
    target.packagesRV = Utils.castView(view, R.id.packages, "field 'packagesRV'", ListView.class);
    packagesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPackageItemClick(p0, p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        return target.onLongCategoryItemClick(p0, p2);
      }
    });
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPackageItemSelected(p0, p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.channelTotal = Utils.findRequiredViewAsType(source, R.id.text_total, "field 'channelTotal'", TextView.class);
    target.categoryTotal = Utils.findRequiredViewAsType(source, R.id.category_total, "field 'categoryTotal'", TextView.class);
    target.timeNow = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeNow'", TextView.class);
    target.dateNow = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateNow'", TextView.class);
    target.mChannelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'mChannelName'", TextView.class);
    target.channelDetailsLayout = Utils.findRequiredViewAsType(source, R.id.channel_header, "field 'channelDetailsLayout'", ConstraintLayout.class);
    target.mChannelGroup = Utils.findRequiredViewAsType(source, R.id.channel_group, "field 'mChannelGroup'", TextView.class);
    target.mChannelImage = Utils.findRequiredViewAsType(source, R.id.channel_image, "field 'mChannelImage'", ImageView.class);
    target.resolutionTxt = Utils.findRequiredViewAsType(source, R.id.resolution_text, "field 'resolutionTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_icon, "field 'tvSearch' and method 'onSearchClicked'");
    target.tvSearch = Utils.castView(view, R.id.search_icon, "field 'tvSearch'", ConstraintLayout.class);
    searchIconView = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // runs, so a fast double press calls onSearchClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lock_icon, "field 'tvLock' and method 'onLockClicked'");
    target.tvLock = Utils.castView(view, R.id.tv_lock_icon, "field 'tvLock'", ConstraintLayout.class);
    tvLockIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockClicked(p0);
      }
    });
    target.epgTitle = Utils.findRequiredViewAsType(source, R.id.epg_title, "field 'epgTitle'", TextView.class);
    target.search_key = Utils.findRequiredViewAsType(source, R.id.search_key, "field 'search_key'", TextView.class);
    view = Utils.findRequiredView(source, R.id.audio_btn, "field 'tvAudio' and method 'onAudioClicked'");
    target.tvAudio = Utils.castView(view, R.id.audio_btn, "field 'tvAudio'", ConstraintLayout.class);
    audioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_list, "field 'tvFavourite' and method 'onFavListClicked'");
    target.tvFavourite = Utils.castView(view, R.id.favorite_list, "field 'tvFavourite'", ConstraintLayout.class);
    favoriteListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavListClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_favorite, "field 'addFavorite' and method 'onAddFavClicked'");
    target.addFavorite = Utils.castView(view, R.id.add_favorite, "field 'addFavorite'", ConstraintLayout.class);
    addFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFavClicked(p0);
      }
    });
    target.favTVText = Utils.findRequiredViewAsType(source, R.id.ic_fav_list, "field 'favTVText'", TextView.class);
    target.addFavTVText = Utils.findRequiredViewAsType(source, R.id.ic_add_fav, "field 'addFavTVText'", TextView.class);
    target.lockTVText = Utils.findRequiredViewAsType(source, R.id.ic_lock_tv, "field 'lockTVText'", TextView.class);
    // Both the ExoPlayer PlayerView and the VLC video layout are bound. Which of them shows video
    // is left to the activity.
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.vlc_video_view, "field 'videoLayout'", VLCVideoLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied and cleared before any field is touched. This makes a repeated unbind
    // fail at once, before it can reach the already cleared view references.
    LiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity holds no view references from this binding.
    target.playerView = null;
    target.searchView = null;
    target.channelsRV = null;
    target.menuLayout = null;
    target.bottomBar = null;
    target.packagesRV = null;
    target.channelTotal = null;
    target.categoryTotal = null;
    target.timeNow = null;
    target.dateNow = null;
    target.mChannelName = null;
    target.channelDetailsLayout = null;
    target.mChannelGroup = null;
    target.mChannelImage = null;
    target.resolutionTxt = null;
    target.tvSearch = null;
    target.tvLock = null;
    target.epgTitle = null;
    target.search_key = null;
    target.tvAudio = null;
    target.tvFavourite = null;
    target.addFavorite = null;
    target.favTVText = null;
    target.addFavTVText = null;
    target.lockTVText = null;
    target.videoLayout = null;

    ((AdapterView<?>) channelsView).setOnItemClickListener(null);
    ((AdapterView<?>) channelsView).setOnItemLongClickListener(null);
    ((AdapterView<?>) channelsView).setOnItemSelectedListener(null);
    // The channel list's three item listeners were removed just above. Dropping the reference
    // leaves this binding pointing at no view.
    channelsView = null;
    ((AdapterView<?>) packagesView).setOnItemClickListener(null);
    ((AdapterView<?>) packagesView).setOnItemLongClickListener(null);
    ((AdapterView<?>) packagesView).setOnItemSelectedListener(null);
    packagesView = null;
    // Each anonymous listener captures the final target. Removing the listeners stops the views
    // from keeping the activity reachable.
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    tvLockIconView.setOnClickListener(null);
    tvLockIconView = null;
    audioBtnView.setOnClickListener(null);
    audioBtnView = null;
    favoriteListView.setOnClickListener(null);
    favoriteListView = null;
    addFavoriteView.setOnClickListener(null);
    addFavoriteView = null;
  }
}
