package com.britetro.mydreamtv.model;

/** Content that can be sorted newest first (Tumu.sirala). */
public interface ListItem {

    /** Epoch seconds as text, or "" / null when unknown. */
    String getTimestamp();
}
