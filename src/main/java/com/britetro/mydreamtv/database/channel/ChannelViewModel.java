package com.britetro.mydreamtv.database.channel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.database.favorite.FavoriteDao;
import com.britetro.mydreamtv.model.Channel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Live and radio channel lists, each with its favourite and lock flags filled in. Each load
 * queries at once and sets its LiveData, so it is called on the main thread.
 */
public class ChannelViewModel extends ViewModel {

    private static final int ORIGIN_CHANNEL = 1;

    private final ChannelDao channelDao;
    private final FavoriteDao favoriteDao;
    private final MutableLiveData<List<Channel>> radioChannels = new MutableLiveData<>();
    private final MutableLiveData<List<Channel>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<List<Channel>> favoriteChannels = new MutableLiveData<>();
    private final MutableLiveData<List<Channel>> channels = new MutableLiveData<>();

    public ChannelViewModel(AppDatabase database) {
        this.channelDao = database.channelDao();
        this.favoriteDao = database.favoriteDao();
    }

    public void fetchRadioChannels() {
        radioChannels.setValue(withFlags(channelDao.getRadioChannels()));
    }

    public LiveData<List<Channel>> getRadioChannels() {
        return radioChannels;
    }

    /** An empty query gives every live and radio channel. */
    public void setSearchQuery(String query) {
        searchResults.setValue(withFlags(channelDao.search(query == null ? "" : query)));
    }

    public LiveData<List<Channel>> getSearchResults() {
        return searchResults;
    }

    public void loadFavoriteChannels() {
        favoriteChannels.setValue(withFlags(channelDao.getFavoriteChannels()));
    }

    public LiveData<List<Channel>> getFavoriteChannels() {
        return favoriteChannels;
    }

    /** A virtual id (ms_tum, ms_son, mh_...) matches no stored channel and gives an empty list. */
    public void setCategoryId(String categoryId) {
        channels.setValue(withFlags(channelDao.getChannels(categoryId)));
    }

    public LiveData<List<Channel>> getChannels() {
        return channels;
    }

    private List<Channel> withFlags(List<Channel> list) {
        Set<String> favorites = new HashSet<>(favoriteDao.getFavoriteIds(ORIGIN_CHANNEL));
        Set<String> locked = new HashSet<>(favoriteDao.getLockedIds(ORIGIN_CHANNEL));
        for (Channel channel : list) {
            String id = channel.getId().toString();
            channel.setFavorite(favorites.contains(id) ? 1 : 0);
            channel.setLock(locked.contains(id) ? 1 : 0);
        }
        return list;
    }
}
