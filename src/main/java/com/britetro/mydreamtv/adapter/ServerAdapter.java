/*
 * Provides Server entries, given once at construction, as spinner_item rows showing each server's
 * name. getCount treats a null list as empty, while getItem and getView expect a valid position.
 * Recycled rows reuse the ViewHolder stored in their tag.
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

import com.britetro.mydreamtv.model.Server;
import com.moonstar.player.R;

import java.util.List;

public class ServerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Server> servers = null;

    public ServerAdapter(Context context, List<Server> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        servers = list;
    }

    @Override
    public int getCount() {
        if (servers != null) {
            return servers.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // An untagged recycled row has no holder to reuse, so a new row is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            // With a null root the inflater does not build layout parameters from the layout's
            // root attributes.
            convertView = inflater.inflate(R.layout.spinner_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast from Object holds as long as the list contains Server objects.
        Server model = (Server) getItem(position);
        holder.name.setText(model.getName());
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.name)
        TextView name;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
