/*
 * Plays live channels with either ExoPlayer or LibVLC and overlays a category and channel menu, a
 * channel banner with the current programme, a clock and a search field. The player is fixed for
 * the life of the activity by the "player" extra. Remote keys in dispatchKeyEvent, list clicks and
 * taps lead into playChannel, which checks the channel lock, starts the active player and calls
 * showChannel for the banner. channelIndex, categoryIndex and the two adapters are the state every
 * path shares. A main-thread handler runs the delayed banner hide, the EPG fetch and the
 * digit-entry countdown. Lock and favorite flags live in FavoriteViewModel and are guarded by a
 * password stored in Prefs under "user_password".
 */
package com.britetro.mydreamtv.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.OnItemSelected;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.britetro.mydreamtv.QuickPlayerApp;
import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.LiveAdapter;
import com.britetro.mydreamtv.database.category.CategoryViewModel;
import com.britetro.mydreamtv.database.channel.ChannelViewModel;
import com.britetro.mydreamtv.database.favorite.FavoriteViewModel;
import com.britetro.mydreamtv.epg.EpgResponse;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.CategoryUpdate;
import com.britetro.mydreamtv.model.Channel;
import com.britetro.mydreamtv.network.ApiClient;
import com.britetro.mydreamtv.network.EpgService;
import com.britetro.mydreamtv.revize.Duzen;
import com.britetro.mydreamtv.revize.Eko;
import com.britetro.mydreamtv.revize.Epg;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.revize.SonKanal;
import com.britetro.mydreamtv.utils.DialogUtils;
import com.britetro.mydreamtv.utils.Prefs;
import com.britetro.mydreamtv.utils.StreamUrls;
import com.moonstar.player.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveActivity extends BaseActivity {
    private static final String TAG = LiveActivity.class.getName();
    /**
     * Built in initPopupMenu; promptUnlockCategory dismisses it after a correct password.
     */
    private PopupWindow popupWindow;


    /**
     * Set by AndroidInjection.inject in onCreate; initViewModels reads it, so injection has to
     * come before either player is initialised.
     */
    @Inject
    ViewModelFactory viewModelFactory;


    /**
     * Static, so every instance shares one cookie store. The static block sets its policy, and
     * onCreate installs it as the default CookieHandler, which HttpURLConnection-based requests
     * consult for cookies.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private ChannelViewModel channelViewModel;
    private CategoryViewModel categoryViewModel;
    private FavoriteViewModel favoriteViewModel;
    private GestureDetector gestureDetector;
    /**
     * Zero-based position in channelAdapter of the chosen channel. Key, click and digit paths
     * update it before calling playChannel, and mhKanalSec may replace it with a saved position.
     */
    private int channelIndex = 0;
    /**
     * Zero-based position in categoryAdapter of the open category. It starts at 1, so unless
     * mhKatSec restores a saved category, the second list entry is loaded first.
     */
    private int categoryIndex = 1;
    /**
     * Digits typed on the remote so far, kept as text. It is cleared when a channel plays, or when
     * selectChannelByDigits finds no channel with that number.
     */
    private String digitInput = "";
    /**
     * Counts the one-second passes of selectChannelByDigits since the last accepted digit;
     * resetDigitInput puts it back to 0.
     */
    private int digitPressCount;
    private LiveAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Holds either the digit countdown that resetDigitInput sets or the banner-hide task that
     * showChannel sets. A removeCallbacks call on it cancels whichever of the two is current.
     */
    private Runnable digitSelectRunnable;
    /**
     * Delayed EPG fetch for the channel in the banner. showChannel cancels the old task before
     * posting a new one, so quick zapping fetches only for the channel that stays on screen.
     */
    private Runnable epgRunnable;
    private Thread clockThread;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and its tasks may touch views.
     */
    private Handler handler = new Handler();
    @BindView(R.id.video_view)
    PlayerView playerView;
    /**
     * True until the first channel list arrives. The list observers use it to start playback
     * exactly once, at channelIndex, and then clear it.
     */
    private boolean firstLoad = true;
    private SimpleExoPlayer player;
    /**
     * Track choices saved from the released player and handed to the next DefaultTrackSelector.
     * Because playExoPlayer builds a new player for each channel, this carries audio and text
     * choices from one channel to the next.
     */
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters trackSelectorParameters;
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    /**
     * Stops showPasswordDialog from opening a second track dialog; onDialogDismissed clears it.
     */
    private boolean dialogShowing;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.channels)
    ListView channelsRV;
    @BindView(R.id.menu_layout)
    ConstraintLayout menuLayout;
    /**
     * Not bound by ButterKnife; initSearch looks it up inside searchView and must run before
     * hideSearch uses it.
     */
    EditText searchEditText;
    @BindView(R.id.bottom_bar_layout)
    ConstraintLayout bottomBar;
    @BindView(R.id.packages)
    ListView packagesRV;
    @BindView(R.id.text_total)
    TextView channelTotal;
    @BindView(R.id.category_total)
    TextView categoryTotal;
    @BindView(R.id.time)
    TextView timeNow;
    @BindView(R.id.date)
    TextView dateNow;
    @BindView(R.id.channel_name)
    TextView mChannelName;
    @BindView(R.id.channel_header)
    ConstraintLayout channelDetailsLayout;
    @BindView(R.id.channel_group)
    TextView mChannelGroup;
    @BindView(R.id.channel_image)
    ImageView mChannelImage;
    @BindView(R.id.resolution_text)
    TextView resolutionTxt;
    @BindView(R.id.search_icon)
    ConstraintLayout tvSearch;
    @BindView(R.id.tv_lock_icon)
    ConstraintLayout tvLock;
    @BindView(R.id.epg_title)
    TextView epgTitle;
    @BindView(R.id.search_key)
    TextView search_key;
    @BindView(R.id.audio_btn)
    ConstraintLayout tvAudio;
    @BindView(R.id.favorite_list)
    ConstraintLayout tvFavourite;
    @BindView(R.id.add_favorite)
    ConstraintLayout addFavorite;
    @BindView(R.id.ic_fav_list)
    TextView favTVText;
    @BindView(R.id.ic_add_fav)
    TextView addFavTVText;
    @BindView(R.id.ic_lock_tv)
    TextView lockTVText;


    private Media currentMedia;
    private EpgService epgService;
    AudioManager audioManager;
    /**
     * Last channel handed to a player. onLockClicked, onAddFavClicked and replayAfterRelease read
     * it, and it stays null until playChannel or a prompt first sets it.
     */
    private Channel currentChannel;
    Button lockButton, upButton, downButton;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private LibVLC libVlc = null;
    public DisplayManager vlcVideoHelper;
    private MediaPlayer vlcPlayer = null;
    @BindView(R.id.vlc_video_view)
    VLCVideoLayout videoLayout;
    private IVLCVout vlcVout;
    /**
     * Either "EXOPlayer" or "VLC", set in onCreate. Every playback, back-key and lifecycle path
     * branches on this string.
     */
    private String playerType = "EXOPlayer";

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Fetches the programme guide for one channel without blocking. On Android, Retrofit delivers
     * the callback on the main thread, so epgTitle can be set directly. When the request fails
     * nothing changes, and the banner keeps the no_epg text that showChannel put there.
     */
    private void loadEpg(String channelId) {
        Epg.istek(channelId);
        epgService.getEpg(
                StreamUrls.epgUrl(channelId)
        ).enqueue(new Callback<EpgResponse>() {
            @Override
            public void onResponse(Call<EpgResponse> call, Response<EpgResponse> response) {
                // Only the first programme of the response is shown. A null body or an empty
                // programme list passes control to Epg.yedek instead.
                if (response.body() != null && response.body().getPrograms().size() > 0) {
                    String epgProg = formatTimestamp(response.body().getPrograms().get(0).getStart(), "HH:mm");
                    String epgProgFinish = formatTimestamp(response.body().getPrograms().get(0).getEnd(), "HH:mm");
                    // The title arrives Base64 encoded; new String turns the decoded bytes into
                    // text with the platform default charset.
                    byte[] data = Base64.decode(response.body().getPrograms().get(0).getTitle(), Base64.DEFAULT);
                    // Produces text such as "News", a tab, then "18:00 : 19:00", with start and
                    // end formatted by formatTimestamp.
                    epgTitle.setText(String.format("%s\t%s : %s", new String(data), epgProg, epgProgFinish));
                    Base64.decode(response.body().getPrograms().get(0).getDescription(), Base64.DEFAULT);
                } else {
                    Epg.yedek(LiveActivity.this);
                }
            }

            @Override
            public void onFailure(Call<EpgResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Reads the timestamp as whole seconds since the epoch and multiplies by 1000 for Date. It
     * then prints the time in the zone named by Prefs.timeZone. For example, "3600" with zone
     * "UTC" and format "HH:mm" gives "01:00". A non-numeric string makes Long.valueOf throw
     * NumberFormatException, and an unknown zone id falls back to GMT inside TimeZone.getTimeZone.
     */
    public static String formatTimestamp(String timestamp, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone(Prefs.timeZone));
        return formatter.format(new Date(Long.valueOf(timestamp) * 1000L));
    }

    /**
     * Binds the VLC video output to videoLayout through vlcVideoHelper, with subtitles on and no
     * texture view. It then sets SURFACE_FILL so the picture covers the whole surface.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void attachVlcVideo() {
        vlcPlayer.attachViews(videoLayout, vlcVideoHelper, true, false);
        setVlcScale(MediaPlayer.ScaleType.SURFACE_FILL);
    }


    /**
     * Category locks use type 2. A locked category asks for the password before unlocking, while
     * an open one asks the user to confirm locking.
     */
    private void handleCategoryLock(final Category category) {
        if (this.isLocked(category.getId(), 2))
            promptUnlockCategory(category);
        else
            showCategoryLockDialog(category);
    }

    /**
     * isMenuVisible checks only menuLayout, so the bottom bar is hidden with it to keep the two in
     * step.
     */
    private void hideMenu() {
        this.menuLayout.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.GONE);
    }

    /**
     * Clearing the text goes through the SearchView's text watcher, so the listener set in
     * initSearch sees an empty query and reloads the open category's channels. The category list
     * hidden by showSearch is shown again.
     */
    private void hideSearch() {
        this.searchView.setVisibility(View.GONE);
        this.searchEditText.setText("");
        this.searchView.clearFocus();
        this.packagesRV.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the category lock to the favorites store as type 2, then redraws the category list so
     * the row's lock mark follows.
     */
    private void setCategoryLock(Category category, boolean lock) {
        CategoryUpdate categoryUpdate = new CategoryUpdate(category.getId(), true, lock, 2);
        this.favoriteViewModel.updateFavorite(categoryUpdate);
        this.categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the category settings popup once. Passing true makes it focusable so it receives
     * remote keys. A background drawable is set because older platform versions dismiss on outside
     * touch only when the popup has one.
     */
    private void initPopupMenu() {
        View popupView = this.getLayoutInflater().inflate(R.layout.category_settings, null, false);
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.lockButton = popupView.findViewById(R.id.btn_lock);
        this.upButton = popupView.findViewById(R.id.button_up);
        this.downButton = popupView.findViewById(R.id.button_down);
    }

    /**
     * Stores the channel's favorite flag. A last argument of 1 marks a favorite entry, while
     * setChannelLock passes 2 for a lock entry. The caller updates the adapter's mark separately.
     */
    private void setChannelFavorite(Channel channel, boolean isFavorite) {
        this.favoriteViewModel.setFavorite(
                channel.getId().toString(),
                1,
                isFavorite,
                1
        );
    }

    /**
     * Styles the appcompat SearchView's inner text field and icons, then wires the query listener.
     * setIconified(false) keeps the field expanded, and clearFocus stops it from taking focus when
     * the screen opens.
     */
    private void initSearch() {
        (this.searchEditText = this.searchView.findViewById(R.id.search_src_text)).setTextColor(this.getResources().getColor(R.color.white_color));
        this.searchEditText.setHintTextColor(this.getResources().getColor(R.color.grey_light));
        this.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is brought up only by an explicit click on the field.
                LiveActivity.this.searchEditText.setShowSoftInputOnFocus(true);
                LiveActivity.this.showKeyboard(v);
            }
        });
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_close_white_24dp);
        ((ImageView) this.searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search_white);

        this.searchView.setIconified(false);
        this.searchView.clearFocus();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query replaces the channel list with search results. An empty query
                // reloads the category at categoryIndex, and nothing happens when the adapter has
                // no category at that position.
                if (!newText.isEmpty()) {
                    LiveActivity.this.channelViewModel.setSearchQuery(newText);
                    LiveActivity.this.channelViewModel.getSearchResults().observe(LiveActivity.this, new Observer<List<Channel>>() {
                        @Override
                        public void onChanged(List<Channel> channels) {
                            LiveActivity.this.channelAdapter.setChannels(channels);

                        }
                    });
                } else {
                    final Category category = LiveActivity.this.categoryAdapter.getCategory(LiveActivity.this.categoryIndex);
                    if (category != null)
                        LiveActivity.this.loadChannels(category.getId());
                }
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
    }

    private void setChannelLock(Channel channel, boolean isLocked) {
        this.favoriteViewModel.setFavorite(
                channel.getId().toString(),
                1,
                isLocked,
                2
        );
    }

    /**
     * releasePlayer runs first, so the null check always passes and every call builds a new
     * SimpleExoPlayer, track selector and media source. An empty stream URL falls back to the live
     * URL that StreamUrls.streamUrl builds from the channel id. playWhenReady is set before
     * prepare, so playback starts as soon as the source is ready.
     */
    private void playExoPlayer(Channel channel) {
        this.currentChannel = channel;
        releasePlayer();
        if (this.player == null) {
            Uri uri = Uri.parse(
                    !channel.getStreamUrl().equals("")
                            ? channel.getStreamUrl() : StreamUrls.streamUrl("live", channel.getId().toString()));
            // buildMediaSource reads this field, so it has to be set before buildMediaSource runs
            // at the end of this method.
            this.dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, Util.getUserAgent(this, "MoonStar"));
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            RenderersFactory renderersFactory =
                    ((QuickPlayerApp) getApplication()).buildRenderersFactory(true);
            this.trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
            // Restores the track choices that releasePlayer saved from the previous player.
            this.trackSelector.setParameters(this.trackSelectorParameters);
            this.player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(this.trackSelector).build();
            this.player.addListener(new PlayerEventListener());
            this.player.setPlayWhenReady(true);
            if (this.isAlive())
                playerView.setPlayer(this.player);
            playerView.setUseController(false);
            this.playerView.setErrorMessageProvider(new PlaybackErrorProvider());
            this.playerView.setKeepScreenOn(true);
            // RESIZE_MODE_FILL stretches the picture over the whole view and ignores the video's
            // aspect ratio.
            this.playerView.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL);
            this.player.setVideoScalingMode(com.google.android.exoplayer2.C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            this.mediaSource = buildMediaSource(uri);
            player.prepare(this.mediaSource);
        }
    }

    /**
     * Runs on the main thread, posted once a second by startClockThread. It reads the device's
     * current time and zone.
     */
    private void updateClock() {
        Date date = Calendar.getInstance().getTime();
        CharSequence timeString = DateFormat.format("kk:mm", date);
        CharSequence dateString = DateFormat.format("dd/MM/yyyy", date);
        this.timeNow.setText(timeString);
        this.dateNow.setText(dateString);
    }

    /**
     * Called only from the list observers, for the first playback on VLC. Unlike playVlcMedia, it
     * also attaches the video views and sets the fill scale. The event listener it installs
     * ignores every event.
     */
    private void startVlc(Channel channel) {
        this.currentChannel = channel;
        Uri uri = Uri.parse(
                !channel.getStreamUrl().equals("") ?
                        channel.getStreamUrl() :
                        StreamUrls.streamUrl("live",
                                channel.getId().toString())
        );
        this.vlcPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
            }
        });
        this.currentMedia = new Media(this.libVlc, uri);
        this.vlcPlayer.setMedia(currentMedia);
        // The layout's size is read at its next draw, after the media has been set.
        this.attachVideoLayoutListener();
        vlcPlayer.play();
        this.attachVlcVideo();
    }

    /**
     * Called from releasePlayer before the player is dropped, so the next player starts with the
     * same track choices.
     */
    private void saveTrackSelectorParameters() {
        if (this.trackSelector != null)
            this.trackSelectorParameters = this.trackSelector.getParameters();
    }

    /**
     * Matches on any upper-cased substring. For example, "Adult Movies" becomes "ADULT MOVIES",
     * which contains "ADULT", so the method returns true; "Sport+18" matches through "+18".
     */
    public static boolean isAdultCategory(String categoryName) {
        for (String keyword : Arrays.asList("ADULT", "+18", "XXX"))
            if (categoryName.toUpperCase().contains(keyword))
                return true;
        return false;
    }

    /**
     * An id counts as a favorite when the store holds at least one entry of type 1 for it.
     */
    private boolean isFavorite(String channelId) {
        return favoriteViewModel.getFavoriteCount(channelId, 1) != 0;
    }

    /**
     * Every call in this class passes 1 for channel ids and 2 for category ids. A non-zero lock
     * count means the item is locked.
     */
    private boolean isLocked(String id, int type) {
        return favoriteViewModel.getLockCount(id, type) != 0;
    }

    private boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * An empty stored password counts as missing. The lock, unlock and open-category paths then
     * ask the user to create one first.
     */
    private boolean isPasswordMissing() {
        final String password = Prefs.getString("user_password");
        return password.length() == 0;
    }

    private boolean isSearchVisible() {
        return this.searchView.getVisibility() == View.VISIBLE;
    }

    // Plays the channel whose number was typed once the digit input has settled.
    private void selectChannelByDigits() {
        // resetDigitInput runs this method at once with the count at 0. Each pass while the count
        // is 3 or less reschedules it one second later. The channel is therefore chosen on the
        // fifth pass, about four seconds after the last accepted digit.
        if (digitPressCount > 3 && !digitInput.isEmpty()) {
            final int digits = Integer.parseInt(digitInput);
            // Typed numbers are one-based. With 50 channels, "7" plays index 6, while "0" or "75"
            // clears the input and hides the digit display.
            if (digits > 0 && digits - 1 < channelAdapter.getCount()) {
                search_key.setVisibility(View.GONE);
                channelIndex = digits - 1;
                onChannelChanged();
                playChannel(channelIndex);
            }else {
                digitInput = "";
                search_key.setVisibility(View.GONE);
            }
        } else
            scheduleDigitSelection();
    }

    /**
     * Dismiss callback of the track dialog; it allows showPasswordDialog to open the dialog again.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        this.dialogShowing = false;
    }

    private void loadEpgFor(Channel channel) {
        loadEpg(channel.getId().toString());
    }

    private void hideChannelDetails() {
        this.channelDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the generic message layout with lock texts. Only the yes button changes state,
     * locking the category through setCategoryLock; cancel just closes the dialog.
     */
    private void showCategoryLockDialog(final Category category) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_message, null);
        final Button yesButton = dialogView.findViewById(R.id.yes_button);
        final Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        final TextView title_txt = dialogView.findViewById(R.id.dialog_title);
        final TextView text = dialogView.findViewById(R.id.dialog_text);
        final String yesBtn = this.getResources().getString(R.string.add_lock);
        final String description = this.getResources().getString(R.string.lock_message);
        final String lockTitle = this.getResources().getString(R.string.lock_group_title);
        yesButton.setText(yesBtn);
        text.setText(description);
        title_txt.setText(lockTitle);
        dialogBuilder.setView(dialogView);
        final AlertDialog lockDialog = dialogBuilder.create();
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lockDialog.show();
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lockDialog.dismiss();
                LiveActivity.this.setCategoryLock(category, true);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lockDialog.dismiss();
            }
        });
    }

    /**
     * The pending check of an earlier digit is removed first, so only one countdown runs. The
     * runnable is assigned before it runs, so showChannel can cancel a pending check through
     * removeCallbacks.
     */
    private void resetDigitInput() {
        handler.removeCallbacks(digitSelectRunnable);
        // Each accepted digit restarts the count, so the four-second wait always runs from the
        // latest digit.
        digitPressCount = 0;
        (digitSelectRunnable = this::selectChannelByDigits).run();
    }

    /**
     * Shared play path for zap keys, list clicks, digit entry and the first list load. The
     * position is saved through mhSonKaydet before the lock check, so it is stored even for a
     * locked channel whose password is never given. A locked channel (type 1) goes to
     * promptChannelPassword, which repeats the steps below on success. Any exception while
     * starting shows the generic error toast, and a null channel does nothing.
     */
    private void playChannel(int channelIndex) {
        mhSonKaydet(channelIndex);
        final Channel channel = this.channelAdapter.getChannel(channelIndex);
        currentChannel = channel;
        if (channel != null) {
            try {
                if (!isLocked(channel.getId().toString(), 1)) {

                    if (playerType.equals("EXOPlayer")) {
                        playExoPlayer(currentChannel);
                    } else {
                        playVlcMedia(currentChannel);
                    }
                    showChannel(channelIndex);

                    this.hideMenu();
                    digitInput = "";
                    // While searching, the list holds search results. Closing the search and
                    // loading the played channel's own category puts a category list back in
                    // place.
                    if (isSearchVisible()) {
                        this.hideSearch();
                        loadChannels(currentChannel.getCategoryId());
                    }
                } else {
                    promptChannelPassword(channel, channelIndex);
                }
            } catch (Exception e) {
                showToast(getString(R.string.error_generic));
            }
        }
    }

    /**
     * Swaps the media on the existing VLC player without attaching views again, unlike startVlc. A
     * new one-shot size listener fits the picture at the next draw.
     */
    private void playVlcMedia(Channel currentChannel) {
        this.currentChannel = currentChannel;
        Uri uri = Uri.parse(!currentChannel.getStreamUrl().equals("") ?
                currentChannel.getStreamUrl() :
                StreamUrls.streamUrl("live", currentChannel.getId().toString())
        );
        this.currentMedia = new Media(this.libVlc, uri);
        this.vlcPlayer.setMedia(currentMedia);
        this.attachVideoLayoutListener();
        vlcPlayer.play();
    }

    /**
     * Saves the track choices, releases the player and clears the objects tied to it. With no
     * player this does nothing, so lifecycle and back paths can call it repeatedly.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.saveTrackSelectorParameters();
            this.player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    private void scheduleDigitSelection() {
        ++digitPressCount;
        // postAtTime uses uptimeMillis, so time spent in deep sleep does not count toward the
        // one-second delay.
        handler.postAtTime(this.digitSelectRunnable, SystemClock.uptimeMillis() + 1000L);
    }

    private void onChannelChanged() {
    }

    /**
     * Callers pass a one-based position; position 3 of 10 categories shows "Kategori:[3/10]".
     */
    private void updateCategoryCount(int position) {
        categoryTotal.setText(MessageFormat.format("Kategori:[{0}/{1}]", position, categoryAdapter.getCount()));
    }

    private void updateChannelCount(int position) {
        // MessageFormat groups digits, so in an English locale a count of 1234 shows as "1,234".
        channelTotal.setText(MessageFormat.format("[{0}/{1}]", position, channelAdapter.getCount()));
    }

    /**
     * Duzen first records the category and may take over loading entirely, in which case the
     * method returns early. The id "-1" selects the favorites list. Any other id is set on the
     * channel view model and observed through ChannelListObserver. Both observers filter through
     * Duzen.kanallar, restore the saved channel with mhKanalSec and start the first playback once.
     * Exceptions during setup are swallowed, so the list stays as it was.
     */
    private void loadChannels(String categoryId) {
        Duzen.katSecildi(this, categoryId);
        if (Duzen.tumuAc(this, categoryId)) return;
        boolean showFavorites = categoryId.equals("-1");
        try {
            if (showFavorites) {
                channelViewModel.loadFavoriteChannels();
                channelViewModel.getFavoriteChannels().observe(this, new Observer<List<Channel>>() {
                    @Override
                    public void onChanged(List<Channel> channels) {
                        List<Channel> filtered = Duzen.kanallar(LiveActivity.this, channels);
                        channelAdapter.setChannels(filtered);
                        // Selection goes to the top first; mhKanalSec then moves it to the saved
                        // or current channelIndex.
                        channelsRV.setSelectionAfterHeaderView();
                        mhKanalSec();
                        channelsRV.setNextFocusLeftId(categoryIndex);
                        // On VLC the first channel goes to startVlc, which attaches the video
                        // views. Later VLC switches go through playChannel and playVlcMedia.
                        if (firstLoad) {
                            if (playerType.equals("EXOPlayer")) {
                                playChannel(channelIndex);
                            } else {
                                startVlc(channelAdapter.getChannel(channelIndex));
                            }
                            firstLoad = false;
                        }
                    }
                });
            } else {
                channelViewModel.setCategoryId(categoryId);
                channelViewModel.getChannels().observe(this, new ChannelListObserver());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Channels of a category. Duzen.tumuAc registers one more on the search results, which fill
     * "Tümü".
     */
    class ChannelListObserver implements Observer<List<Channel>> {
        @Override
        public void onChanged(List<Channel> channels) {
            // Same steps as the favorites observer in loadChannels, applied to the channels of the
            // chosen category.
            List<Channel> filtered = Duzen.kanallar(LiveActivity.this, channels);
            channelAdapter.setChannels(filtered);
            channelsRV.setSelectionAfterHeaderView();
            mhKanalSec();
            channelsRV.setNextFocusLeftId(categoryIndex);
            if (firstLoad) {
                if (playerType.equals("EXOPlayer")) {
                    playChannel(channelIndex);
                } else {
                    startVlc(channelAdapter.getChannel(channelIndex));
                }
                firstLoad = false;
            }
        }
    }

    /**
     * id comes from the launching intent and is passed along with the live content type and the
     * show_adults preference. On each update the list is filtered through Duzen.kategoriler,
     * mhKatSec restores the saved category, and the channels at categoryIndex are loaded. A change
     * in the category data therefore reloads the channel list too.
     */
    private void loadCategories(final String id) {
        final boolean showAdultCategories = Prefs.getBoolean("show_adults");
        categoryViewModel.loadCategories(Category.ContentType.TYPE_LIVE.getValue(), id, showAdultCategories);
        categoryViewModel.getCategories().observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                List<Category> filtered = Duzen.kategoriler(LiveActivity.this, categories);
                categoryAdapter.setCategories(filtered);
                mhKatSec();
                Category category = categoryAdapter.getCategory(categoryIndex);
                loadChannels(category.getId());

            }
        });

    }

    /**
     * Runs inside initViewModels; initVlc hides tvAudio again afterwards, and initExoPlayer shows
     * it.
     */
    private void showBottomButtons() {
        tvSearch.setVisibility(View.VISIBLE);
        tvAudio.setVisibility(View.VISIBLE);
        addFavorite.setVisibility(View.VISIBLE);
        tvLock.setVisibility(View.VISIBLE);
        favTVText.setText(getResources().getString(R.string.favorite_list));
        addFavTVText.setText(getResources().getString(R.string.favorite));
        tvFavourite.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a one-shot pre-draw listener. On the next draw it removes itself and sizes the VLC
     * output to videoLayout. By that point the layout has been measured, so the width and height
     * it reads are real rather than zero. Returning true lets the draw go ahead.
     */
    private void attachVideoLayoutListener() {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                videoLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                new Runnable() {
                    @Override
                    public void run() {
                        applyVideoSize(videoLayout.getWidth(), videoLayout.getHeight());
                    }
                }.run();
                return true;
            }
        };
        this.videoLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * A scale of 0 lets LibVLC fit the video to the window. The aspect ratio is forced to the
     * layout's own, so a 1920 by 1080 layout gives "1920:1080" and the picture fills it.
     */
    private void applyVideoSize(int width, int height) {
        this.vlcPlayer.getVLCVout().setWindowSize(width, height);
        this.vlcPlayer.setScale(0.0F);
        this.vlcPlayer.setAspectRatio(width + ":" + height);
    }

    private void setVlcScale(MediaPlayer.ScaleType scaleType) {
        this.vlcPlayer.setVideoScale(scaleType);
    }

    /**
     * Default track parameters are built before any player exists, so the first playExoPlayer has
     * a value to pass to its track selector.
     */
    private void initExoPlayer() {
        this.trackSelectorParameters = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder(this).build();
        initViewModels();
        tvAudio.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard stays hidden when the dialog opens and appears only on a click in the field. A
     * correct, non-empty password plays the channel once without clearing its lock, while a wrong
     * one shows a toast. The dialog closes in either case.
     */
    private void promptChannelPassword(final Channel channel, int channelIndex) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        final EditText passwordField = dialogView.findViewById(R.id.password);
        passwordField.setShowSoftInputOnFocus(false);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        final Button unlockButton = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String inputPassword = passwordField.getText().toString();
                final String savedPassword = Prefs.getString("user_password");
                if (!inputPassword.isEmpty() && inputPassword.equals(savedPassword)) {
                    if (playerType.equals("EXOPlayer")) {
                        playExoPlayer(channel);
                    } else {
                        playVlcMedia(channel);
                    }
                    showChannel(channelIndex);
                    hideMenu();
                    digitInput = "";
                    if (isSearchVisible()) {
                        hideSearch();
                        loadChannels(channel.getCategoryId());
                    }
                } else {
                    showToast("Wrong Password");
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Both player paths use this method. It gets the three view models from the injected factory
     * and attaches the adapters. Categories start loading only when the intent carries an "id"
     * extra; without it, no category or channel loads. The popup, search and bottom buttons are
     * then set up.
     */
    private void initViewModels() {
        this.channelViewModel = ViewModelProviders.of(this, this.viewModelFactory).get(ChannelViewModel.class);
        if (isAlive())
            categoryViewModel = ViewModelProviders.of(this, this.viewModelFactory).get(CategoryViewModel.class);
        this.favoriteViewModel = ViewModelProviders.of(this, this.viewModelFactory).get(FavoriteViewModel.class);

        this.channelAdapter = new LiveAdapter(this);
        this.categoryAdapter = new CategoryAdapter(this);

        this.channelsRV.setAdapter(this.channelAdapter);
        this.packagesRV.setAdapter(this.categoryAdapter);

        // onTouchEvent passes every touch through this detector.
        this.gestureDetector = new GestureDetector(this, new GestureHandler());
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && extras.containsKey("id")) {
            String id = extras.getString("id");
            this.loadCategories(id);
        }

        this.initPopupMenu();
        this.initSearch();
        this.showBottomButtons();
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A correct password switches to the category and starts at its first channel, but the
     * category's lock stays as it is.
     */
    private void promptOpenCategory(final Category category, final int categoryIndex) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        final EditText passwordField = dialogView.findViewById(R.id.password);
        passwordField.setShowSoftInputOnFocus(false);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        final Button unlockButton = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String inputPassword = passwordField.getText().toString();
                final String savedPassword = Prefs.getString("user_password");
                if (!inputPassword.isEmpty() && inputPassword.equals(savedPassword)) {
                    LiveActivity.this.categoryIndex = categoryIndex;
                    LiveActivity.this.channelIndex = 0;
                    LiveActivity.this.loadChannels(category.getId());
                    LiveActivity.this.onChannelChanged();
                } else {
                    LiveActivity.this.showToast("Wrong Password");
                }
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Turns decoder start-up failures in a renderer into readable strings for the PlayerView.
     * Every other error keeps the generic message.
     */
    private class PlaybackErrorProvider implements com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = LiveActivity.this.getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception exception = e.getRendererException();
                if (exception instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                    com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException cause = (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) exception;
                    com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = cause.codecInfo;
                    // Without codec info no decoder was found. A failed decoder query, a missing
                    // secure decoder and a missing decoder for the MIME type each get their own
                    // string. With codec info, the message names the decoder that failed to start.
                    if (decoderInfo == null) errorString = cause.getCause() instanceof MediaCodecUtil.DecoderQueryException ?
                            LiveActivity.this.getString(R.string.error_querying_decoders) : cause.secureDecoderRequired ?
                            LiveActivity.this.getString(R.string.error_no_secure_decoder, cause.mimeType)
                            : LiveActivity.this.getString(R.string.error_no_decoder, cause.mimeType);
                    else
                        errorString = LiveActivity.this.getString(R.string.error_instantiating_decoder, decoderInfo.name);

                }
            }

            return Pair.create(0, errorString);
        }
    }

    /**
     * "-vvv" sets the most verbose LibVLC logging. initViewModels runs after vlcPlayer exists
     * because the first list load may call startVlc on it. tvAudio is hidden since
     * showPasswordDialog reads trackSelector, which only the ExoPlayer path sets.
     */
    private void initVlc() {
        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        args.add("--fullscreen");
        this.vlcVideoHelper = new DisplayManager(this, null, false, false, false);

        this.libVlc = new LibVLC(this, args);
        this.libVlc.setUserAgent(Util.getUserAgent(this, "MoonStar"), Util.getUserAgent(this, "MoonStar"));

        this.vlcPlayer = new MediaPlayer(this.libVlc);
        this.vlcVout = this.vlcPlayer.getVLCVout();
        this.initViewModels();
        tvAudio.setVisibility(View.GONE);
    }

    /**
     * A correct password clears the category lock and closes the settings popup; the dialog closes
     * in every case.
     */
    private void promptUnlockCategory(final Category category) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        final EditText passwordField = dialogView.findViewById(R.id.password);
        passwordField.setShowSoftInputOnFocus(false);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        final Button unlockButton = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String inputPassword = passwordField.getText().toString();
                final String savedPassword = Prefs.getString("user_password");
                if (!inputPassword.isEmpty() && inputPassword.equals(savedPassword)) {
                    setCategoryLock(category, false);
                    popupWindow.dismiss();
                } else {
                    LiveActivity.this.showToast("Wrong Password");
                }
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Cancels the pending digit or hide task and the pending EPG fetch, then fills the banner. The
     * channel number is the one-based index padded to three digits: index 4 shows "005", and index
     * 1234 shows "1235" without truncation. The EPG fetch follows after 1.5 seconds and the banner
     * hides after 5.
     */
    private void showChannel(int channelIndex) {
        this.channelDetailsLayout.setVisibility(View.GONE);
        this.handler.removeCallbacks(this.digitSelectRunnable);
        this.handler.removeCallbacks(this.epgRunnable);
        final String channelNumber = String.format(Locale.ENGLISH, "%03d", channelIndex + 1);
        final Channel channel = this.channelAdapter.getChannel(channelIndex);
        this.mChannelName.setText(String.format("%s |  %s", channelNumber, channel.getName()));
        // The category line reads categoryIndex, so during a search it still names the open
        // category.
        this.mChannelGroup.setText(String.format("%s%s", this.getString(R.string.category), this.categoryAdapter.getCategory(categoryIndex).getName()));
        final String imageUrl = channel.getLogo();
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().centerCrop()
                .placeholder(R.drawable.no_image).error(R.drawable.no_image).dontAnimate();
        // Glide loads with the application context, so the request is not tied to this activity's
        // lifecycle. A missing or failing logo shows no_image.
        com.bumptech.glide.Glide.with(this.getApplicationContext()).load(imageUrl).apply(requestOptions).into(this.mChannelImage);
        this.channelDetailsLayout.setVisibility(View.VISIBLE);
        this.epgRunnable = (() -> this.loadEpgFor(channel));
        this.epgTitle.setText(R.string.no_epg);
        this.handler.postDelayed(this.epgRunnable, 1500L);
        // The hide task takes over digitSelectRunnable, so a later resetDigitInput or showChannel
        // cancels it through the same field.
        this.digitSelectRunnable = (this::hideChannelDetails);
        this.handler.postDelayed(this.digitSelectRunnable, 5000L);
        refreshChannelIcons(channel);
    }

    /**
     * A correct password removes the channel lock in the store and clears the adapter's lock mark.
     */
    private void promptUnlockChannel(final Channel channel) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        final EditText passwordField = dialogView.findViewById(R.id.password);
        passwordField.setShowSoftInputOnFocus(false);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        final Button unlockButton = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String inputPassword = passwordField.getText().toString();
                final String savedPassword = Prefs.getString("user_password");
                if (!inputPassword.isEmpty() && inputPassword.equals(savedPassword)) {
                    setChannelLock(channel, false);
                    channelAdapter.setLocked(channel, 0);
                } else {
                    LiveActivity.this.showToast("Wrong Password");
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * getSystemService may return null, so the call is guarded.
     */
    private void showKeyboard(View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * A stored download for the URI is used before any network source. Otherwise
     * Util.inferContentType picks the type from the URI's file extension: ".m3u8" gives HLS,
     * ".mpd" gives DASH, ".ism" gives SmoothStreaming, and anything else is progressive.
     */
    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri) {
        com.google.android.exoplayer2.offline.DownloadRequest downloadRequest = ((QuickPlayerApp) getApplication()).getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null)
            return com.google.android.exoplayer2.offline.DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory);
        int type = Util.inferContentType(uri);
        switch (type) {
            case com.google.android.exoplayer2.C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_OTHER:
                return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // Any other type value, C.TYPE_RTSP among them, throws IllegalStateException.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Focus moves to the channel list on the playing channel. The zap branches in dispatchKeyEvent
     * require the menu to be hidden, so up and down now move the list instead of changing the
     * channel.
     */
    private void showMenu() {
        this.channelDetailsLayout.setVisibility(View.GONE);
        this.menuLayout.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);
        packagesRV.setSelection(categoryIndex);
        channelsRV.requestFocus();
        channelsRV.setSelection(channelIndex);
        channelsRV.smoothScrollToPosition(channelIndex);
    }

    private void refreshChannelIcons(Channel channel) {
        boolean isFavorite = this.isFavorite(channel.getId().toString());
        boolean isLocked = this.isLocked(channel.getId().toString(), 1);
    }


    /**
     * The category list is hidden while searching; hideSearch shows it again.
     */
    private void showSearch() {
        this.searchView.setVisibility(View.VISIBLE);
        this.searchView.requestFocus();
        this.packagesRV.setVisibility(View.GONE);
    }

    public void showToast(String message) {
        Mesaj.goster(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty string until the player has a video format and decoder counters. After that
     * it returns width and height, for example "1920X1080".
     */
    protected String getResolutionText() {
        Format format = player.getVideoFormat();
        com.google.android.exoplayer2.decoder.DecoderCounters videoDecoderCounters = player.getVideoDecoderCounters();
        return format == null || videoDecoderCounters == null ? "" :
                (format.width + "X" + format.height);
    }

    protected final void updateResolution() {
        resolutionTxt.setText(getResolutionText());

    }

    /**
     * onDown returns true so the detector keeps following the gesture and can report taps and
     * flings.
     */
    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        GestureHandler() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Any single tap toggles the menu.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (!isMenuVisible()) showMenu();
            else hideMenu();
            return true;
        }

        /**
         * The dominant axis is chosen first. A swipe then needs more than 100 pixels of travel and
         * more than 100 pixels per second along that axis. For example, 150 right and 80 down
         * counts as a right swipe when fast enough. Any exception while reading the events is
         * printed, and the method reports the fling as not handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.getMessage();
                exception.printStackTrace();
            }
            return result;
        }

    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }


    /**
     * Duzen.tus sees every key first and consumes it when it returns true. Most branches return
     * true. Those that fall through, such as left, right and back with nothing open, also reach
     * super.dispatchKeyEvent.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {

        if (Duzen.tus(this,keyEvent))
            return true;

        // Only ACTION_DOWN events are handled here; every other action goes straight to super.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            String.valueOf(keyEvent.getKeyCode());
            // Back closes the search first, then the menu. Only when both are hidden does it
            // release the player and finish, and the event still continues to super.
            if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode()) {
                if (this.isSearchVisible()) {
                    this.hideSearch();
                    return true;
                } else if (this.isMenuVisible()) {
                    this.hideMenu();
                    return true;
                } else {
                    if (playerView != null) releasePlayer();
                    this.finish();
                }
            }
            // Enter or centre with the menu hidden opens the menu. With the menu open, these keys
            // go on to super and the focused list.
            if ((KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == keyEvent.getKeyCode()) && !this.isMenuVisible()) {
                this.showMenu();
                return true;
            }
            // Key code 0 (KEYCODE_UNKNOWN) with the menu open switches to the favorites list ("-1").
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN && this.isMenuVisible()) {
                this.loadChannels("-1");
                return true;
            }
            if (KeyEvent.KEYCODE_PROG_YELLOW == keyEvent.getKeyCode() && this.isMenuVisible()) {
                this.showSearch();
                return true;
            }
            // Blue toggles the lock of the highlighted channel, and only while the channel list
            // has focus. With no password set, it asks for a new one instead. Unlocking needs the
            // password; locking does not.
            if (KeyEvent.KEYCODE_PROG_BLUE == keyEvent.getKeyCode()) {
                if (isPasswordMissing()) {
                    showNewPasswordDialog();
                } else {
                    if (channelsRV.isFocused()) {
                        final Channel channel = channelAdapter.getChannel(channelsRV.getSelectedItemPosition());
                        if (this.isLocked(channel.getId().toString(), 1)) {
                            this.promptUnlockChannel(channel);
                        } else {
                            this.setChannelLock(channel, true);
                            this.channelAdapter.setLocked(channel, 1);
                        }
                        this.refreshChannelIcons(channel);
                    }
                }
                return true;
            }
            // Info shows the banner again for the current channel, which restarts its EPG fetch
            // and its five-second timer.
            if (KeyEvent.KEYCODE_INFO == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                this.showChannel(this.channelIndex);
                return true;
            }
            // Red opens the track dialog, as the audio button does.
            if (KeyEvent.KEYCODE_PROG_RED == keyEvent.getKeyCode()) {
                showPasswordDialog();
                return true;
            }
            // Green toggles the favorite flag of the highlighted channel, in both the store and
            // the adapter, while the channel list has focus.
            if (KeyEvent.KEYCODE_PROG_GREEN == keyEvent.getKeyCode()) {
                if (channelsRV.isFocused()) {
                    Channel channel = channelAdapter.getChannel(channelsRV.getSelectedItemPosition());
                    if (isFavorite(channel.getId().toString())) {
                        setChannelFavorite(channel, false);
                        channelAdapter.setFavorite(channel, 0);
                    } else {
                        setChannelFavorite(channel, true);
                        channelAdapter.setFavorite(channel, 1);
                    }
                    refreshChannelIcons(channel);
                }
                return true;
            }
            // Left with the menu closed lowers the volume. With the menu open and the channel list
            // focused, it moves focus to the category list. In both cases the event continues to
            // super.
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()) {
                if (!isMenuVisible()) {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                } else if (channelsRV.isFocused()) {
                    packagesRV.requestFocus();
                }
            }
            // Right raises the volume only while the menu is closed and the banner is hidden.
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode() && !isMenuVisible()) {
                if (channelDetailsLayout.getVisibility() == View.GONE)
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
            // Down steps to the previous channel and wraps: with 10 channels, index 0 becomes 9.
            if ((KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode() || KeyEvent.KEYCODE_CHANNEL_DOWN == keyEvent.getKeyCode()) && !this.isMenuVisible()) {
                final int temp = channelIndex == 0 ? channelAdapter.getCount() : channelIndex;
                channelIndex = temp - 1;
                playChannel(channelIndex);
                this.onChannelChanged();
                return true;
            }
            // Up steps to the next channel and wraps the other way: index 9 of 10 becomes 0.
            if ((KeyEvent.KEYCODE_DPAD_UP == keyEvent.getKeyCode() || KeyEvent.KEYCODE_CHANNEL_UP == keyEvent.getKeyCode()) && !this.isMenuVisible()) {
                if (channelIndex == channelAdapter.getCount() - 1)
                    channelIndex = 0;
                else
                    channelIndex += 1;
                playChannel(channelIndex);
                this.onChannelChanged();
                return true;
            }
            // Each digit key from 0 to 9 is handled the same way: it appends to digitInput and
            // displays it. A number above the channel count shows "No exist data" and does not
            // restart the countdown, so a countdown still running from earlier digits ends by
            // clearing the input. For example, with 50 channels, "7" then "5" plays nothing and
            // clears "75". A string above 2147483647 makes Integer.parseInt throw
            // NumberFormatException.
            if (KeyEvent.KEYCODE_0 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "0";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_1 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "1";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_2 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "2";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_3 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "3";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_4 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "4";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_5 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "5";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_6 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "6";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_7 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "7";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_8 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "8";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
            if (KeyEvent.KEYCODE_9 == keyEvent.getKeyCode() && !this.isMenuVisible()) {
                if (search_key.getVisibility() == View.GONE)
                    search_key.setVisibility(View.VISIBLE);
                digitInput += "9";
                search_key.setText(digitInput);
                int valueOfEdt = 0;
                valueOfEdt = Integer.parseInt(digitInput);
                if (valueOfEdt - 1 > channelAdapter.getCount() - 1) {
                    search_key.setText("No exist data");
                } else
                    this.resetDigitInput();
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * The thread ticks once a second and posts updateClock to the UI thread, since views may only
     * be touched there. The first update comes after one second. The loop ends when the thread is
     * interrupted, including during sleep; onDestroy interrupts it.
     */
    public void startClockThread() {
        (clockThread = new Thread() {
            public void run() {
                try {
                    while (!this.isInterrupted()) {
                        Thread.sleep(1000L);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateClock();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    /**
     * SonKanal.kanalIndeks gives the saved channel's position in the current list, or a negative
     * value when there is none. Only a non-negative result replaces channelIndex, and the list is
     * then selected at channelIndex in either case.
     */
    public void mhKanalSec() {
        int sonKanal = SonKanal.kanalIndeks(this, this.channelAdapter);
        if (sonKanal >= 0)
            this.channelIndex = sonKanal;
        this.channelsRV.setSelection(this.channelIndex);
    }

    /**
     * The saved category is restored only when it exists, has an id, is not locked (type 2) and
     * has no adult name; a null name passes. Any other saved index leads to SonKanal.kanalIptal,
     * and categoryIndex stays as it was. A negative index does nothing.
     */
    public void mhKatSec() {
        int i = SonKanal.katIndeks(this, this.categoryAdapter);
        if (i >= 0) {
            Category category = this.categoryAdapter.getCategory(i);
            if (category != null) {
                String id = category.getId();
                if (id != null && !isLocked(id, 2)) {
                    String name = category.getName();
                    if (name == null || !isAdultCategory(name)) {
                        this.categoryIndex = i;
                        this.packagesRV.setSelection(i);
                        return;
                    }
                }
            }
            SonKanal.kanalIptal(this);
        }

    }

    /**
     * Gives SonKanal.kaydet the open category position, both adapters and the channel position.
     * playChannel calls it on every play attempt, whether the channel is locked or not.
     */
    public void mhSonKaydet(int index) {
        SonKanal.kaydet(this, this.categoryAdapter, this.categoryIndex, this.channelAdapter, index);
    }

    /**
     * Creates the password that guards locks. The keyboard appears only when a field is clicked,
     * and the dialog closes only after a successful save.
     */
    public void showNewPasswordDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_new_password, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(this.getResources().getString(R.string.create_pass));
        final EditText passwordField = dialogView.findViewById(R.id.password);
        final EditText confirmPasswordField = dialogView.findViewById(R.id.confirm_password);
        passwordField.setShowSoftInputOnFocus(false);
        confirmPasswordField.setShowSoftInputOnFocus(false);
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        confirmPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveActivity.this.showKeyboard(view);
            }
        });
        final Button okButton = dialogView.findViewById(R.id.save_password);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        passwordField.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String newPassword = passwordField.getText().toString();
                final String confirmPassword = confirmPasswordField.getText().toString();
                // Checks run in order: both fields filled, both at least four characters of any
                // kind, then equal. For example, "12" and "12" fail the length check, "1234" and
                // "1235" fail the match, and "1234" twice is saved.
                if (!newPassword.isEmpty() && !confirmPassword.isEmpty()) {
                    if (newPassword.length() >= 4 && confirmPassword.length() >= 4) {
                        if (!newPassword.equals(confirmPassword)) {
                            LiveActivity.this.showToast(LiveActivity.this.getString(R.string.pass_must_be_same));
                        } else {
                            LiveActivity.this.showToast(LiveActivity.this.getString(R.string.password_saved));
                            Prefs.putString("user_password", newPassword);
                            alertDialog.dismiss();
                        }
                    } else {
                        LiveActivity.this.showToast(LiveActivity.this.getString(R.string.pass_only_4_digits));
                    }
                } else {
                    LiveActivity.this.showToast(LiveActivity.this.getString(R.string.pass_not_empty));
                }
            }
        });
    }

    /**
     * Built fresh for each ExoPlayer in playExoPlayer, with the user agent from Util.getUserAgent,
     * and shared by every media source type in buildMediaSource.
     */
    com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;

    /**
     * Without a "player" extra of "EXOPlayer" LibVLC plays. The layout is set before ButterKnife binds the
     * views, and the cookie handler is installed before any player is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        AndroidInjection.inject(this);
        SonKanal.baslat(this);
        ButterKnife.bind(this);
        this.startClockThread();
        // Has to exist before any banner is shown, since showChannel schedules loadEpg through
        // epgRunnable.
        epgService = ApiClient.getRetrofit().create(EpgService.class);
        if (CookieHandler.getDefault() != cookieManager) CookieHandler.setDefault(
                cookieManager);
        if ("EXOPlayer".equals(getIntent().getStringExtra("player"))) {
            playerView.setVisibility(View.VISIBLE);
            playerType = "EXOPlayer";
            this.initExoPlayer();
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            playerType = "VLC";
            this.initVlc();
        }
    }

    /**
     * Stops the clock thread. On VLC it then releases the player, detaches its views and releases
     * the LibVLC instance, in that order. The ExoPlayer is released in onPause or onStop instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clockThread.interrupt();
        if (!playerType.equals("EXOPlayer")) {
            if (vlcPlayer != null) {
                vlcPlayer.release();
                vlcVout.detachViews();
                libVlc.release();
            }
        }
    }

    /**
     * The favorites list opens only while the menu is shown.
     */
    @OnClick(R.id.favorite_list)
    public void onFavListClicked(View view) {
        if (this.isMenuVisible())
            this.loadChannels("-1");
    }

    /**
     * Same toggle as the blue key, but applied to the playing channel rather than the highlighted
     * row.
     */
    @OnClick(R.id.tv_lock_icon)
    public void onLockClicked(View view) {
        if (isPasswordMissing()) {
            showNewPasswordDialog();
        } else {
            final boolean isChannelLocked = isLocked(
                    currentChannel.getId().toString(),
                    1
            );
            if (isChannelLocked) {
                promptUnlockChannel(currentChannel);
            } else {
                setChannelLock(currentChannel, true);
                channelAdapter.setLocked(
                        currentChannel,
                        1
                );
            }
        }
        this.refreshChannelIcons(this.currentChannel);
    }

    /**
     * Duzen.katMenu may consume the long press. Otherwise the category lock is toggled through
     * handleCategoryLock. Returning true keeps a click from following the long press.
     */
    @OnItemLongClick(R.id.packages)
    public boolean onLongCategoryItemClick(AdapterView<?> parent, int position) {
        if (Duzen.katMenu(this, position)) return true;
        this.handleCategoryLock(this.categoryAdapter.getCategory(position));
        return true;
    }

    /**
     * Duzen.kanalMenu may consume the long press. Otherwise the row's favorite flag is toggled in
     * both the store and the adapter.
     */
    @OnItemLongClick(R.id.channels)
    public boolean onLongChannelItemClick(AdapterView<?> parent, int position) {
        if (Duzen.kanalMenu(this, position)) return true;
        final Channel channel = this.channelAdapter.getChannel(position);
        if (this.isFavorite(channel.getId().toString())) {
            this.setChannelFavorite(channel, false);
            this.channelAdapter.setFavorite(channel, 0);
        } else {
            this.setChannelFavorite(channel, true);
            this.channelAdapter.setFavorite(channel, 1);
        }
        this.refreshChannelIcons(channel);
        return true;
    }


    /**
     * A tap plays the row directly. The same index feeds the banner number and the position saved
     * by mhSonKaydet.
     */
    @OnItemClick(R.id.channels)
    public void onChannelItemClick(AdapterView<?> parent, int position) {
        this.channelIndex = position;
        this.onChannelChanged();
        playChannel(channelIndex);
    }

    /**
     * Keeps the channel counter on the highlighted row, shown one-based.
     */
    @OnItemSelected(R.id.channels)
    public void onChannelItemSelected(AdapterView<?> parent, int position) {
        this.updateChannelCount(position + 1);
    }

    /**
     * Clicking the open category again only moves focus to its first channel. A different category
     * goes through onPackageItemSelected first.
     */
    @OnItemClick(R.id.packages)
    public void onPackageItemClick(AdapterView<?> parent, int position) {
        if (position != this.categoryIndex)
            this.onPackageItemSelected(parent, position);
        this.channelsRV.requestFocus();
        this.channelsRV.setSelection(0);
    }

    /**
     * Selecting the open category only refreshes both counters. A different category that is
     * unlocked and not adult becomes current and loads from its first channel. A locked or adult
     * one asks for the password, or for a new one when none is set, and stays unselected until
     * then. In both cases the counters show the new position and channel 1.
     */
    @OnItemSelected(R.id.packages)
    public void onPackageItemSelected(AdapterView<?> parent, int position) {
        if (position == this.categoryIndex) {
            this.updateCategoryCount(position + 1);
            this.updateChannelCount(channelIndex + 1);
            return;
        }
        final Category category = this.categoryAdapter.getCategory(position);
        if (!this.isLocked(category.getId(), 2) && !isAdultCategory(category.getName())) {
            this.categoryIndex = position;
            this.channelIndex = 0;
            this.loadChannels(category.getId());
            this.onChannelChanged();
        } else {
            if (!this.isPasswordMissing())
                this.promptOpenCategory(category, position);
            else
                this.showNewPasswordDialog();
        }
        this.updateCategoryCount(position + 1);
        this.updateChannelCount(1);
    }

    @OnClick(R.id.search_icon)
    public void onSearchClicked(View view) {
        this.showSearch();
    }

    @OnClick(R.id.audio_btn)
    public void onAudioClicked(View view) {
        // Opens the track dialog through showPasswordDialog.
        showPasswordDialog();
    }

    @OnClick(R.id.add_favorite)
    public void onAddFavClicked(View view) {
        // Toggles the favorite flag of the playing channel in both the store and the adapter.
        final boolean isFavorite = this.isFavorite(this.currentChannel.getId().toString());
        if (isFavorite) {
            this.setChannelFavorite(this.currentChannel, false);
            this.channelAdapter.setFavorite(this.currentChannel, 0);
        } else {
            this.setChannelFavorite(this.currentChannel, true);
            this.channelAdapter.setFavorite(this.currentChannel, 1);
        }
        this.refreshChannelIcons(this.currentChannel);
    }


    /**
     * Same order as the back key in dispatchKeyEvent. VLC is only stopped here and is released in
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (this.isSearchVisible()) {
            this.hideSearch();
        } else if (this.isMenuVisible()) {
            this.hideMenu();
        } else {
            if (playerType.equals("EXOPlayer")) {
                if (playerView != null) releasePlayer();
            } else {
                if (vlcPlayer != null) {
                    vlcPlayer.stop();
                }
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerType.equals("EXOPlayer")) {
            // When Util.SDK_INT is 23 or less the player is released here; otherwise onStop releases it.
            // Either way exactly one of the two does it.
            if (Util.SDK_INT <= 23) {
                if (this.playerView != null) playerView.onPause();
                releasePlayer();
            }
        } else {
            // VLC pauses and detaches its views only if it was playing.
            if (vlcPlayer.isPlaying()) {
                vlcPlayer.pause();
                vlcVout.detachViews();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the release that onPause performs when Util.SDK_INT is 23 or less.
        if (playerType.equals("EXOPlayer") && Util.SDK_INT <= 23) replayAfterRelease();
    }

    /** Builds the player again for the channel it played before onPause or onStop released it. */
    private void replayAfterRelease() {
        // Rebuilds only when no player exists, a channel was set and that channel is not locked,
        // so a locked channel is not resumed here.
        if (player == null && currentChannel != null && !isLocked(currentChannel.getId().toString(), 1))
            playExoPlayer(currentChannel);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerType.equals("EXOPlayer")) {
            // This mirrors the Util.SDK_INT > 23 branch of onStop.
            if (Util.SDK_INT > 23) {
                replayAfterRelease();
                if (this.playerView != null)
                    playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerType.equals("EXOPlayer")) {
            if (Util.SDK_INT > 23) {
                if (this.playerView != null)
                    playerView.onPause();
                releasePlayer();
            }
        } else {
            // VLC is stopped and its views detached on every stop, whatever the SDK level.
            vlcPlayer.stop();
            vlcPlayer.getVLCVout().detachViews();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the detector consumes never reach super; since onDown returns true, that
        // includes every press.
        return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Opens the track dialog only when DialogUtils finds tracks in the current selector and no
     * dialog is already open. dialogShowing is set before the dialog shows and is cleared by the
     * dismiss callback.
     */
    public void showPasswordDialog() {
        if (!dialogShowing && DialogUtils.hasTracks(this.trackSelector)) {
            dialogShowing = true;
            DialogUtils.create(this.trackSelector,
                    dialog -> onDialogDismissed(dialog)).show(getSupportFragmentManager(), null);
        }
    }


    /**
     * Reports each state change to Eko.durum and refreshes the resolution text. After an error it
     * calls retry, which prepares the same media again.
     */
    private class PlayerEventListener implements Player.EventListener {
        PlayerEventListener() {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Eko.durum(LiveActivity.this, playWhenReady, playbackState);
            updateResolution();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // A discontinuity while an error is pending also triggers a retry.
            if (player.getPlayerError() != null)
                player.retry();
            updateResolution();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            player.retry();
        }
    }

}
