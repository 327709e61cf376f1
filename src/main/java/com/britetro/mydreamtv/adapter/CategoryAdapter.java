/*
 * Supplies Category rows to an Android list widget, inflating live_group_item rows that show each
 * category's name. The list starts unset, so getCount reports zero until setCategories hands over
 * a list, which is stored by reference and triggers a redraw. getView reuses a recycled row's
 * ViewHolder from the row tag instead of looking the views up again.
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

import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.revize.Guvenli;
import com.moonstar.player.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<Category> categories;

    public CategoryAdapter(Context context) {
        this.context = context;

    }

    /**
     * Returns null when no list is set; otherwise the lookup is delegated to Guvenli.al.
     */
    public Category getCategory(int position) {
        if (categories == null) {
            return null;
        } else {
            return Guvenli.al(categories, position);
        }
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects setCategories to have stored a non-null list, since unlike getCount it has no
        // null check.
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_group_item, parent, false);
            holder = new ViewHolder(convertView);
            // The tag holds the ViewHolder so the else branch can recover it when the list
            // recycles this row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category model = categories.get(position);
        holder.groupName.setText(model.getName());

        return convertView;
    }


    class ViewHolder {
        @BindView(R.id.iv_channel_lock)

        ImageView groupLock;
        @BindView(R.id.tv_group_name)
        TextView groupName;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
