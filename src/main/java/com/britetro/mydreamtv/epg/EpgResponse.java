package com.britetro.mydreamtv.epg;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's EPG answer: {"epg_listings": [...]}, earliest programme first.
 */
public class EpgResponse {
    @SerializedName("epg_listings")
    private List<Program> programs = new ArrayList<>();

    /** Never null, so an answer without listings reads as an empty list. */
    public List<Program> getPrograms() {
        return programs == null ? new ArrayList<Program>() : programs;
    }
}
