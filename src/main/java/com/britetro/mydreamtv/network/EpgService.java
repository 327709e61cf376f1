package com.britetro.mydreamtv.network;

import com.britetro.mydreamtv.epg.EpgResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The panel's short EPG of one stream; the caller builds the whole address (StreamUrls.epgUrl).
 */
public interface EpgService {
    @GET
    Call<EpgResponse> getEpg(@Url String url);
}
