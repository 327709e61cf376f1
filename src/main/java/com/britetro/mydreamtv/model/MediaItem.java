package com.britetro.mydreamtv.model;

/**
 * A row built from the app's own history (recent channels, continue watching) and shown by the
 * series adapter. The arguments follow the panel's series fields; the leading row id and the
 * backdrop are not kept, as rows are keyed by the series (or stream) id.
 */
public class MediaItem extends Series {

    public MediaItem(int rowId, int num, String name, int seriesId, String cover, String plot, String cast,
                     String director, String genre, String releaseDate, String lastModified, String rating,
                     double rating5based, String backdropPath, String youtubeTrailer, String episodeRunTime) {
        this.num = num;
        this.name = name;
        this.seriesId = seriesId;
        this.cover = cover;
        this.plot = plot;
        this.cast = cast;
        this.director = director;
        this.genre = genre;
        this.releaseDate = releaseDate;
        this.lastModified = lastModified;
        this.rating = rating;
        this.rating5based = String.valueOf(rating5based);
        this.youtubeTrailer = youtubeTrailer;
        this.episodeRunTime = episodeRunTime;
    }
}
