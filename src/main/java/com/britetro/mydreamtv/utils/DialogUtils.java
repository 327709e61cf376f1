/*
 * Track picker over an ExoPlayer DefaultTrackSelector. hasTracks tells callers whether any audio
 * or subtitle renderer has groups. create returns a TrackDialog holding the selector. When built,
 * the dialog makes one TrackSelectionView per such renderer and keeps it by renderer index. On OK
 * it writes the choices back as selector parameters.
 */
package com.britetro.mydreamtv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.moonstar.player.R;

import java.util.Collections;

/**
 * The audio and subtitle track dialog of the live player.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** True when the player's current tracks hold an audio or subtitle group to choose from. */
    public static boolean hasTracks(DefaultTrackSelector trackSelector) {
        // A null selector, or no mapped tracks yet, gives false.
        MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return false;
        for (int i = 0; i < info.getRendererCount(); i++)
            if (showRenderer(info, i)) return true;
        return false;
    }

    /** One track list per audio or subtitle renderer; OK applies the choice to the selector. */
    public static DialogFragment create(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        // The selector and listener are set on fields, not in an arguments bundle, so they last
        // only as long as this instance does.
        TrackDialog dialog = new TrackDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    private static boolean showRenderer(MappedTrackInfo info, int renderer) {
        int type = info.getRendererType(renderer);
        // Video and other renderer types are never listed, and neither are audio or text renderers
        // with no track groups.
        return info.getTrackGroups(renderer).length > 0 && (type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT);
    }

    public static final class TrackDialog extends DialogFragment {
        private DefaultTrackSelector trackSelector;
        private DialogInterface.OnDismissListener onDismissListener;
        /**
         * Filled by onCreateDialog with only the listed renderers and read by apply. Renderers
         * missing here keep their current settings.
         */
        private final SparseArray<TrackSelectionView> views = new SparseArray<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across activity re-creation, as the selector cannot be saved in a bundle.
            setRetainInstance(true);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read when the dialog is built and reused by apply, so choices are applied against
            // the same tracks the dialog showed.
            MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            LinearLayout list = new LinearLayout(requireContext());
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < info.getRendererCount(); i++) {
                if (!showRenderer(info, i)) continue;
                TextView title = new TextView(requireContext());
                title.setText(info.getRendererType(i) == C.TRACK_TYPE_AUDIO ? R.string.track_audio : R.string.track_text);
                // 16 density-independent pixels in pixels, for example 32 at density 2.0. The cast
                // drops any fraction.
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                title.setPadding(pad, pad, pad, 0);
                list.addView(title);
                TrackSelectionView view = new TrackSelectionView(requireContext());
                // Only subtitle renderers get a disable option, so audio cannot be switched off
                // here.
                view.setShowDisableOption(info.getRendererType(i) == C.TRACK_TYPE_TEXT);
                view.setAllowAdaptiveSelections(false);
                // The current override, if any, seeds the view so it opens on the active choice.
                // An empty list shows the default selection.
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, info.getTrackGroups(i));
                view.init(info, i, parameters.getRendererDisabled(i),
                        override == null ? Collections.<DefaultTrackSelector.SelectionOverride>emptyList()
                                : Collections.singletonList(override), null, null);
                list.addView(view);
                views.put(i, view);
            }
            ScrollView scroll = new ScrollView(requireContext());
            scroll.addView(list);
            // OK applies the choices through apply. Cancel only closes the dialog, leaving the
            // selector unchanged.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.track_selection_title)
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, (d, which) -> apply(info))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        private void apply(MappedTrackInfo info) {
            // Starts from the selector's current parameters, so settings for unlisted renderers
            // carry over.
            DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
            for (int n = 0; n < views.size(); n++) {
                int renderer = views.keyAt(n);
                TrackSelectionView view = views.valueAt(n);
                // Old overrides are cleared first, so setting a view back to default removes an
                // earlier pick.
                builder.clearSelectionOverrides(renderer).setRendererDisabled(renderer, view.getIsDisabled());
                // Only the first override in the view's list is written. An empty list leaves the
                // renderer on automatic selection.
                if (!view.getOverrides().isEmpty())
                    builder.setSelectionOverride(renderer, info.getTrackGroups(renderer), view.getOverrides().get(0));
            }
            trackSelector.setParameters(builder);
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // The caller's listener runs after the fragment's own dismiss handling, whether the
            // dialog closed through OK, Cancel or any other way.
            if (onDismissListener != null) onDismissListener.onDismiss(dialog);
        }
    }
}
