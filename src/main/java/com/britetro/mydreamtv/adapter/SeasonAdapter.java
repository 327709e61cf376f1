/*
 * Shows a list of Season objects, fixed at construction, as live_group_item rows in an Android
 * list, each displaying the season name in the row's episodeName label. A null list counts as
 * empty in getCount, while getItem and getView expect a valid position.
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

import com.britetro.mydreamtv.model.Season;
import com.moonstar.player.R;

import java.util.List;

public class SeasonAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<Season> seasons = null;

    public SeasonAdapter(Context context, List<Season> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        seasons = list;
    }

    @Override
    public int getCount() {
        if (seasons != null) {
            return seasons.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return seasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows that come back untagged carry no ViewHolder, so they are replaced by a freshly
        // inflated row instead of being cast from a null tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.live_group_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the cast to Season relies on the list holding Season entries.
        Season item = (Season) getItem(position);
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
