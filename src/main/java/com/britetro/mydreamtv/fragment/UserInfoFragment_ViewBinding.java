/*
 * Assigns UserInfoFragment's six TextView fields from an inflated layout and sets them to null
 * again on unbind, so the fragment keeps no view references once unbind has run.
 */
package com.britetro.mydreamtv.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
    private UserInfoFragment target;

    public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
        this.target = target;

        // A missing id, or a view that is not a TextView, throws with the quoted field name in the
        // message.
        target.mUserCode = Utils.findRequiredViewAsType(source, R.id.tv_userCode, "field 'mUserCode'", TextView.class);
        target.mExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expireDate, "field 'mExpireDate'", TextView.class);
        target.mCreateDate = Utils.findRequiredViewAsType(source, R.id.tv_createDate, "field 'mCreateDate'", TextView.class);
        target.mIsTrial = Utils.findRequiredViewAsType(source, R.id.tv_isTrial, "field 'mIsTrial'", TextView.class);
        target.mMacAddress = Utils.findRequiredViewAsType(source, R.id.tv_macAddress, "field 'mMacAddress'", TextView.class);
        target.mVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        UserInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes a repeated unbind throw rather than run twice.
        this.target = null;

        target.mUserCode = null;
        target.mExpireDate = null;
        target.mCreateDate = null;
        target.mIsTrial = null;
        target.mMacAddress = null;
        target.mVersion = null;
    }
}
