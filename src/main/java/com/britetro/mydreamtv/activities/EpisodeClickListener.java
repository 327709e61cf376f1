/*
 * Handles a tap on an episode row of the series popup. It passes the position to the activity's
 * mhKaydet, reads the saved player choice and builds the episode's stream URL. It then opens
 * VodActivity or hands the URL to one of two external player packages. It keeps no state except
 * the owning activity, whose episodeAdapter, seriesName and coverUrl must be filled before a row
 * is clicked.
 */
package com.britetro.mydreamtv.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.britetro.mydreamtv.model.Episode;
import com.britetro.mydreamtv.utils.Prefs;
import com.britetro.mydreamtv.utils.StreamUrls;
import com.moonstar.player.R;

class EpisodeClickListener implements AdapterView.OnItemClickListener {

    /**
     * Owning activity. It supplies the adapter, series details, and the player and download
     * helpers.
     */
    final SeriesDetailsActivity detailsActivity;

    EpisodeClickListener(SeriesDetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent and view are never read, so mhDevam can call this with nulls. mhKaydet runs
        // before any player check, so it happens even when a download dialog ends the click.
        detailsActivity.mhKaydet(position);

        // 0 selects the built-in player and 1 the first external package. Any other stored value
        // falls through to the second package.
        int selectedPlayer = Prefs.preferences.getInt("series_player", 0);

        Episode ep = (Episode) detailsActivity.episodeAdapter.getItem(position);

        // The file name is built while parsing as id plus container extension, e.g. id 812 with
        // extension mkv gives 812.mkv.
        String streamUrl = StreamUrls.getStreamUrl("series",ep.getFileName());

        // playing from built in player
        if (selectedPlayer == 0) {

            try {
                Intent intent = new Intent(detailsActivity, VodActivity.class);
                intent.putExtra("name", detailsActivity.seriesName + "   " + ep.getTitle());
                intent.putExtra("movie", "series");
                intent.putExtra("image", detailsActivity.coverUrl);
                intent.putExtra("link", streamUrl);
                detailsActivity.startActivity(intent);
            } catch (Exception e) {

            }
        } else {


            String packageName;
            int playerStringId;
            if (selectedPlayer == 1) {
                packageName = "com.mxtech.videoplayer.ad";
                playerStringId = R.string.mx_player;
            } else {
                packageName = "org.videolan.vlc";
                playerStringId = R.string.vlc_player;
            }

            // A missing player only brings up the download offer. Nothing is played for this
            // click.
            if (!detailsActivity.isPackageInstalled(detailsActivity, packageName)) {

                detailsActivity.showDownloadDialog(detailsActivity.getString(playerStringId),packageName);
                return;
            }

            Uri uri = Uri.parse(streamUrl);
            if (selectedPlayer == 1) {
                detailsActivity.playWithMxPlayer(uri);
            } else {
                detailsActivity.playWithVlc(uri);
            }
        }

    }

}
