/*
 * Feeds a fixed list of Episode objects, given at construction, to an Android list widget, one
 * live_group_item row per episode showing its name. getCount treats a null list as empty, while
 * getItem and getView expect positions within the list.
 */
package com.britetro.mydreamtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britetro.mydreamtv.model.Episode;
import com.moonstar.player.R;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<Episode> episodes = null;

    public EpisodeAdapter(Context context, List<Episode> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        episodes = list;
    }

    @Override
    public int getCount() {
        if (episodes != null) {
            return episodes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row without a tag has no ViewHolder to reuse, so it is handled like a missing
        // row and a fresh one is inflated.
        if (convertView == null || convertView.getTag() == null) {
            // With a null root, the inflater does not generate layout parameters from the layout's
            // own root attributes.
            convertView = inflater.inflate(R.layout.live_group_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Episode item = (Episode) getItem(position);
        holder.episodeName.setText(item.getName());
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tv_group_name)
        TextView episodeName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
