package com.britetro.mydreamtv.model;

/** One episode of a season, built from get_series_info by SeriesDetailsActivity. */
public class Episode {

    private String number;
    private String title;
    private String fileName;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** "<episode id>.<container extension>", the last part of the stream path. */
    public String getFileName() {
        return fileName;
    }

    /** The list label; Devam reads the episode number from its digits ("Episode 7"). */
    public String getName() {
        return "Episode " + number;
    }

    /**
     * The stream's file name: Devam keys its position and finished flags by the last path part of
     * the played link, which is this name.
     */
    public String getStreamUrl() {
        return fileName;
    }
}
