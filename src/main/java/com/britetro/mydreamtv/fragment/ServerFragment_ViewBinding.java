/*
 * Binds ServerFragment's spinner and three edit boxes to an inflated layout and sends clicks on
 * the save button to onSaveButtonClicked; unbind undoes both. The button is kept in a field
 * because the fragment has no field for it, yet its listener must be removed on unbind.
 */
package com.britetro.mydreamtv.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class ServerFragment_ViewBinding implements Unbinder {
    private ServerFragment target;

    private View saveButton;

    public ServerFragment_ViewBinding(final ServerFragment target, View source) {
        this.target = target;

        target.mLiveSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_live, "field 'mLiveSpinner'", Spinner.class);
        target.domainEditBox = Utils.findRequiredViewAsType(source, R.id.domain_editText, "field 'domainEditBox'", EditText.class);
        target.usernameEditBox = Utils.findRequiredViewAsType(source, R.id.username_editText, "field 'usernameEditBox'", EditText.class);
        target.passwordEditBox = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'passwordEditBox'", EditText.class);
        saveButton = Utils.findRequiredView(source, R.id.save_btn, "method 'onSaveButtonClicked'");
        // DebouncingOnClickListener merges clicks that arrive in quick succession into one, so a
        // double press saves once.
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveButtonClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ServerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLiveSpinner = null;
        target.domainEditBox = null;
        target.usernameEditBox = null;
        target.passwordEditBox = null;

        // Removing the listener drops its captured reference to the fragment.
        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
