package com.britetro.mydreamtv.epg;

import com.google.gson.annotations.SerializedName;

/**
 * One EPG entry. Start and end are epoch seconds as text (the panel's start/end fields hold
 * "yyyy-MM-dd HH:mm:ss"); title and description are Base64.
 */
public class Program {
    @SerializedName("start_timestamp")
    private String start;
    @SerializedName("stop_timestamp")
    private String end;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
