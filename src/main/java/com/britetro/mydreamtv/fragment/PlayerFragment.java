/*
 * Lets the user pick a player for four content kinds (live, movies, series, on demand), one
 * spinner each, and keeps every pick in Prefs as the position of the chosen item. onCreateView
 * inflates the layout, binds the views, then calls setupSpinners, which fills the adapters and
 * passes control to restorePlayerSelections. That method first applies the stored positions and
 * only then attaches listeners that write each new position back under the spinner's own key.
 * Stored values are list indexes, so they name a player only through the order of the option
 * lists.
 */
package com.britetro.mydreamtv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment {

    @BindView(R.id.spinner_live)
    Spinner mLiveSpinner;
    @BindView(R.id.spinner_movies)
    Spinner mMoviesSpinner;
    @BindView(R.id.spinner_series)
    Spinner mSeriesSpinner;
    @BindView(R.id.spinner_ondemand)
    Spinner mOnDemandSpinner;
    /**
     * Backs only the live spinner; with a single entry, index 0 is the only position it can offer.
     */
    private List<String> liveOptions = new ArrayList<>();
    /**
     * One list shared by the movies, series and on-demand adapters: index 0 is EXOPlayer and 1 is
     * MX Player, and those indexes are what gets stored.
     */
    private List<String> playerOptions = new ArrayList<>();

    private void setupSpinners() {
        // Adding or reordering entries changes what every saved index means: a stored 1 means MX
        // Player only while that entry stays second.
        playerOptions.add("EXOPlayer");
        playerOptions.add("MX Player");

        liveOptions.add("EXOPlayer");


        ArrayAdapter<String> adapterLive = new ArrayAdapter<>(getActivity(),R.layout.spinner_item, liveOptions);
        mLiveSpinner.setAdapter(adapterLive);

        ArrayAdapter<String> adapterMovies = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, playerOptions);
        mMoviesSpinner.setAdapter(adapterMovies);

        ArrayAdapter<String> adapterSeries = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, playerOptions);
        mSeriesSpinner.setAdapter(adapterSeries);

        ArrayAdapter<String> adapterOnDemand = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, playerOptions);
        mOnDemandSpinner.setAdapter(adapterOnDemand);

        // Runs after all four adapters are set, because selecting a position needs the adapter's
        // items in place.
        restorePlayerSelections();
    }

    private void restorePlayerSelections() {
        // Each key defaults to 0, so on a first run every spinner shows EXOPlayer.
        int liveSelection = Prefs.preferences.getInt("live_player", 0);
        int moviesSelection = Prefs.preferences.getInt("movies_player", 0);
        int seriesSelection = Prefs.preferences.getInt("series_player", 0);
        int onDemandSelection = Prefs.preferences.getInt("ondemand_player", 0);

        mLiveSpinner.setSelection(liveSelection);
        mMoviesSpinner.setSelection(moviesSelection);
        mSeriesSpinner.setSelection(seriesSelection);
        mOnDemandSpinner.setSelection(onDemandSelection);

        // Listeners are attached after the setSelection calls above; each writes its spinner's
        // position under its own key, e.g. choosing MX Player on movies stores 1 under
        // movies_player.
        mLiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt("live_player", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mMoviesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt("movies_player", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSeriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt("series_player", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mOnDemandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt("ondemand_player", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set focus on the first spinner
        mLiveSpinner.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is what the fragment puts into container.
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // Binding must come before setupSpinners, which dereferences the four spinner fields.
        ButterKnife.bind(this, view);
        setupSpinners();
        return view;
    }
}
