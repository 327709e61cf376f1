/*
 * Binds a SeasonAdapter.ViewHolder's episodeName label to the tv_group_name view of a row, and
 * releases it on unbind.
 */
package com.britetro.mydreamtv.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class SeasonAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SeasonAdapter.ViewHolder target;

  public SeasonAdapter$ViewHolder_ViewBinding(SeasonAdapter.ViewHolder target, View source) {
    this.target = target;

    target.episodeName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'episodeName'", TextView.class);
  }

  @Override
  public void unbind() {
    SeasonAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeName = null;
  }
}
