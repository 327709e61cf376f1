package com.britetro.mydreamtv.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Panel addresses built from the session values domain, username and password:
 * streams at {@code <domain><type>/<user>/<pass>/<file>}, data at {@code <domain>player_api.php}.
 */
public final class StreamUrls {

    private static final String DEFAULT_OUTPUT_FORMAT = "ts";

    private StreamUrls() {
    }

    /** A stream by id, with the output format chosen in the user settings ("ts" unless set). */
    public static String streamUrl(String type, String id) {
        String format = Prefs.getString("outputFormat");
        return getStreamUrl(type, id + "." + (format.isEmpty() ? DEFAULT_OUTPUT_FORMAT : format));
    }

    /** A stream by file name, which already carries its extension. */
    public static String getStreamUrl(String type, String fileName) {
        return domain() + type + "/" + Prefs.getString("username") + "/" + Prefs.getString("password") + "/" + fileName;
    }

    public static String epgUrl(String channelId) {
        return playerApi("get_short_epg") + "&stream_id=" + encode(channelId);
    }

    public static String getSeriesInfoUrl(String seriesId) {
        return playerApi("get_series_info") + "&series_id=" + encode(seriesId);
    }

    public static String getVodInfoUrl(String vodId) {
        return playerApi("get_vod_info") + "&vod_id=" + encode(vodId);
    }

    private static String playerApi(String action) {
        return domain() + "player_api.php?username=" + encode(Prefs.getString("username"))
                + "&password=" + encode(Prefs.getString("password")) + "&action=" + action;
    }

    /** The panel address with its trailing slash; the user may type it without one. */
    private static String domain() {
        String domain = Prefs.getString("domain");
        return domain.endsWith("/") ? domain : domain + "/";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
