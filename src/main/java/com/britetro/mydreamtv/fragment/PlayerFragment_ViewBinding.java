package com.britetro.mydreamtv.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class PlayerFragment_ViewBinding implements Unbinder {
    private PlayerFragment target;

    public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
        this.target = target;

        target.mLiveSpinner = Utils.c(source, R.id.spinner_live, "field 'mLiveSpinner'", Spinner.class);
        target.mMoviesSpinner = Utils.c(source, R.id.spinner_movies, "field 'mMoviesSpinner'", Spinner.class);
        target.mSeriesSpinner = Utils.c(source, R.id.spinner_series, "field 'mSeriesSpinner'", Spinner.class);
        target.mOnDemandSpinner = Utils.c(source, R.id.spinner_ondemand, "field 'mOnDemandSpinner'", Spinner.class);
    }
}
