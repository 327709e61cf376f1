/*
 * Connects PlayerFragment's four spinner fields to the views of an inflated layout and detaches
 * them again on unbind; ButterKnife.bind finds this class by the target class name plus
 * _ViewBinding.
 */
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

        // Each lookup throws, naming the quoted field, if the id is missing from the layout or the
        // view is not a Spinner.
        target.mLiveSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_live, "field 'mLiveSpinner'", Spinner.class);
        target.mMoviesSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_movies, "field 'mMoviesSpinner'", Spinner.class);
        target.mSeriesSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_series, "field 'mSeriesSpinner'", Spinner.class);
        target.mOnDemandSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_ondemand, "field 'mOnDemandSpinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        PlayerFragment target = this.target;
        // Clearing target before the fields makes a second unbind call throw instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLiveSpinner = null;
        target.mMoviesSpinner = null;
        target.mSeriesSpinner = null;
        target.mOnDemandSpinner = null;
    }
}
