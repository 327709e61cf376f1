/*
 * Plain holder for one season's id, name and episode list, filled through setters.
 */
package com.britetro.mydreamtv.model;

import java.util.List;

/** One season of a series with its episodes. */
public class Season {

    private String id;
    private String name;
    /**
     * Null until setEpisodes is called. getEpisodes returns this same list, so changes made by
     * callers show here.
     */
    private List<Episode> episodes;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }
}
