/*
 * Binds a CategoryAdapter.ViewHolder's lock icon and group-name label to views found in a row
 * layout, and clears both fields again on unbind.
 */
package com.britetro.mydreamtv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class CategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoryAdapter.ViewHolder target;

  public CategoryAdapter$ViewHolder_ViewBinding(CategoryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.groupLock = Utils.findRequiredViewAsType(source, R.id.iv_channel_lock, "field 'groupLock'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'groupName'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoryAdapter.ViewHolder target = this.target;
    // A second unbind finds target already nulled and throws, so each binding can be released at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupLock = null;
    target.groupName = null;
  }
}
