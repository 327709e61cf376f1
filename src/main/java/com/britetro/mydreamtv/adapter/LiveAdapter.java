/*
 * Presents Channel objects as rows of an Android list, each showing the channel name, a logo
 * loaded by Glide, and favourite and lock icons driven by the channel's flags. A list handed to
 * setChannels is kept by reference; setFavorite and setLocked change a Channel object directly and
 * then ask the list to redraw, so the change shows only if that object is one of the listed
 * channels. getView reuses a recycled row's ViewHolder through the row tag.
 */
package com.britetro.mydreamtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.mydreamtv.model.Channel;
import com.moonstar.player.R;

import java.util.List;
import java.util.Locale;

public class LiveAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> channels;

    public LiveAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or it is empty; any other position must lie between 0 and
     * size minus 1.
     */
    public Channel getChannel(int position) {
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        return this.channels.get(position);

    }

    /**
     * Does nothing while the adapter holds no channels; otherwise writes the flag onto the given
     * Channel, which the code does not check against the list.
     */
    public void setFavorite(Channel channel, int favorite) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        channel.setFavorite(favorite);
        this.notifyDataSetChanged();
    }

    public void setChannels(List<Channel> channels) {
        // A null list is ignored, so the previous channels stay displayed.
        if (channels == null) {
            return;
        }

        this.channels = channels;
        this.notifyDataSetChanged();
    }

    public void setLocked(Channel channel, int lock) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        channel.setLock(lock);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Channel model = getChannel(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_channel_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only a flag value of exactly 1 shows the icon, and any other value hides it with GONE so
        // it takes no space; both branches are needed because a recycled row may still show the
        // previous channel's state.
        if (model.getFavorite() == 1) {
            holder.channelFav.setVisibility(View.VISIBLE);

        } else {
            holder.channelFav.setVisibility(View.GONE);
        }

        if (model.getLock() == 1) {
            holder.channelLock.setVisibility(View.VISIBLE);
        } else {
            holder.channelLock.setVisibility(View.GONE);
        }
        // Position 0 becomes 0001 and position 41 becomes 0042; the English locale keeps the
        // digits ASCII.
        String number = String.format(Locale.ENGLISH, "%04d", position + 1);
        // "%2$s" shows only the channel name; the number is formatted but not displayed
        holder.channelName.setText(String.format("%2$s", number, model.getName()));
        // Any exception from building or starting the image load is swallowed, leaving the row
        // with its text and icons.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            Glide.with(context)
                    .load(model.getImage())
                    .apply(requestOptions)
                    .into(holder.channelImage);
        } catch (Exception ignored) {

        }
        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.tv_channel_name)
        TextView channelName;
        @BindView(R.id.iv_channel_image)
        ImageView channelImage;
        @BindView(R.id.iv_channel_fav)
        ImageView channelFav;
        @BindView(R.id.iv_channel_lock)
        ImageView channelLock;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
