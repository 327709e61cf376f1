/*
 * Wires views of a settings screen into the fragment's fields and click handlers, and undoes that
 * wiring on unbind. The constructor looks up each view by resource id in the source view, casts it
 * to the field's type and assigns it to the target. Five of the views also get a debounced click
 * listener that calls back into the fragment, and those five are kept in fields so unbind can
 * detach the listeners. unbind clears the target's fields and listeners, and a second call throws.
 */
package com.britetro.mydreamtv.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.moonstar.player.R;

public class UserSettingsFragment_ViewBinding implements Unbinder {
    private UserSettingsFragment target;

    private View oldPasswordView;
    private View passwordView;
    private View confirmPasswordView;
    private View saveButtonView;
    private View resetButtonView;

    public UserSettingsFragment_ViewBinding(final UserSettingsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source, and the quoted text names the
        // field and method in that error. The found view stays in `view` so the listener can be
        // attached without a second lookup.
        target.mOldPassword = Utils.castView(view = Utils.findRequiredView(source, R.id.old_password, "field 'mOldPassword' and method 'onOldPasswordClicked'"),
                R.id.old_password, "field 'mOldPassword'", EditText.class);
        oldPasswordView = view;
        // The debouncing listener ignores a repeat click that arrives before the first one has
        // been handled, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOldPasswordClicked(clicked);
            }
        });
        target.mPassword = Utils.castView(view = Utils.findRequiredView(source, R.id.password, "field 'mPassword' and method 'onNewPasswordClicked'"),
                R.id.password, "field 'mPassword'", EditText.class);
        passwordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNewPasswordClicked(clicked);
            }
        });
        target.mConformPassword = Utils.castView(view = Utils.findRequiredView(source, R.id.confirm_password, "field 'mConformPassword' and method 'onConfirmPasswordClicked'"),
                R.id.confirm_password, "field 'mConformPassword'", EditText.class);
        confirmPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConfirmPasswordClicked(clicked);
            }
        });
        // Views with no click handler are looked up and cast in one call, so no reference to them
        // is kept here for unbind.
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'mLoading'", ProgressBar.class);
        target.mRunOnStartCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_run_on_startup, "field 'mRunOnStartCheckBox'", CheckBox.class);
        target.mHideAdultCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_hide_adult, "field 'mHideAdultCheckBox'", CheckBox.class);
        target.mSaveButton = Utils.castView(view = Utils.findRequiredView(source, R.id.save_password, "field 'mSaveButton' and method 'savePassword'"),
                R.id.save_password, "field 'mSaveButton'", Button.class);
        saveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.savePassword();
            }
        });
        target.mOutputSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_output, "field 'mOutputSpinner'", Spinner.class);
        // The reset view is bound only for its click; no fragment field receives it.
        view = Utils.findRequiredView(source, R.id.reset_settings, "method 'onResetAppClicked'");
        resetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onResetAppClicked();
            }
        });
    }

    @Override
    public void unbind() {
        UserSettingsFragment target = this.target;
        // target is cleared right after this check, so a second unbind fails here instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOldPassword = null;
        target.mPassword = null;
        target.mConformPassword = null;
        target.mLoading = null;
        target.mRunOnStartCheckBox = null;
        target.mHideAdultCheckBox = null;
        target.mSaveButton = null;
        target.mOutputSpinner = null;

        // The listeners are removed before the references are dropped, so the views no longer
        // reach the fragment through the anonymous listeners.
        oldPasswordView.setOnClickListener(null);
        oldPasswordView = null;
        passwordView.setOnClickListener(null);
        passwordView = null;
        confirmPasswordView.setOnClickListener(null);
        confirmPasswordView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        resetButtonView.setOnClickListener(null);
        resetButtonView = null;
    }
}
