/*
 * Runs the user settings screen: a checkbox stored under runOnStartUp, another stored under
 * show_adults, an output format spinner, a form that changes the local user password, and a reset
 * action. Each setting is read from Prefs when the view is created and written back on every user
 * change. Reset is gated: if a user_password is stored, the user must first enter it in a prompt.
 * The confirmation dialog then wipes credentials and database tables and opens SplashScreen.
 */
package com.britetro.mydreamtv.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britetro.mydreamtv.activities.SplashScreen;
import com.britetro.mydreamtv.database.AppDatabase;
import com.britetro.mydreamtv.revize.Acilis;
import com.britetro.mydreamtv.revize.Ayar;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import java.util.ArrayList;
import java.util.List;

public class UserSettingsFragment extends Fragment {

    @BindView(R.id.old_password)
    EditText mOldPassword;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.confirm_password)
    EditText mConformPassword;
    @BindView(R.id.save_password)
    Button mSaveButton;
    @BindView(R.id.checkbox_run_on_startup)
    CheckBox mRunOnStartCheckBox;
    @BindView(R.id.checkbox_hide_adult)
    CheckBox mHideAdultCheckBox;
    @BindView(R.id.loading_bar)
    ProgressBar mLoading;
    @BindView(R.id.spinner_output)
    Spinner mOutputSpinner;
    /**
     * Replaced by Prefs.outputFormats in setupOutputSpinner; the adapter and the listener both use
     * that same list, so a position maps back to its string.
     */
    private List<String> outputFormats = new ArrayList<>();
    private Handler handler = new Handler();

    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText passwordInput = dialogView.findViewById(R.id.password);
        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        // Set the custom view
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // A transparent window background leaves all visible styling to the inflated layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        enterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enteredPassword = passwordInput.getText().toString();
                String mPswd = Prefs.getString("user_password");
                // An empty entry is always rejected, and the dialog closes after one attempt
                // either way, so a retry means pressing reset again.
                if (!enteredPassword.isEmpty() && enteredPassword.equals(mPswd))
                    showResetAppDialog();
                else {
                    showToast("Wrong Password");
                }
                dialog.dismiss();
            }
        });
    }

    private void setupOutputSpinner() {
        outputFormats = Prefs.outputFormats;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, outputFormats);
        mOutputSpinner.setAdapter(adapter);
        restoreOutputFormat();
    }

    private void setupCheckBoxes() {
        // Both boolean keys default to false, so both boxes start unchecked on a first run.
        if (Prefs.preferences.getBoolean("runOnStartUp", false)) {
            mRunOnStartCheckBox.setChecked(true);
        } else {
            mRunOnStartCheckBox.setChecked(false);
        }
        // A click listener rather than a checked-change one, so only user clicks write the key and
        // the setChecked calls above never write back.
        mRunOnStartCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putBoolean("runOnStartUp",mRunOnStartCheckBox.isChecked());
            }
        });

        if (Prefs.preferences.getBoolean("show_adults", false)) {
            mHideAdultCheckBox.setChecked(true);
        } else {
            mHideAdultCheckBox.setChecked(false);
        }

        // Stores this box's checked state under show_adults exactly as shown, checked meaning
        // true.
        mHideAdultCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.putBoolean("show_adults",mHideAdultCheckBox.isChecked());
            }
        });

        // Gives the save button the initial focus.
        mSaveButton.requestFocus();
    }

    private void restoreOutputFormat() {
        // Defaults to ts; indexOf returns -1 when the stored string is not in the list, and that
        // value is passed to setSelection unchanged.
        String mPrefOutputFormat = Prefs.preferences.getString("outputFormat", "ts");
        int index = outputFormats.indexOf(mPrefOutputFormat);
        // Set the selected item based on the prefilled key
        mOutputSpinner.setSelection(index);
        mOutputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the format string rather than the index, so a saved choice keeps its
                // meaning if Prefs.outputFormats is reordered.
                Prefs.putString("outputFormat", outputFormats.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the keyboard request is skipped.
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public void showResetAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate the layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_message, null);
        Button yesButton = dialogView.findViewById(R.id.yes_button);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogText = dialogView.findViewById(R.id.dialog_text);

        yesButton.setText(getResources().getString(R.string.reset));
        dialogText.setText(getResources().getString(R.string.reset_text));
        dialogTitle.setText(getResources().getString(R.string.reset_app));

        // Set the custom view
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored login, the reset-gating user_password and the Active code key
                // before every table of AppDatabase is emptied.
                Prefs.putString("username", null);
                Prefs.putString("password",null);
                Prefs.putString("user_password",null);
                Prefs.putString("Active code", null);
                AppDatabase.getInstance(getContext()).clearAllTables();
                // The lists are gone: the next start takes no shortcut to an emptied home.
                Acilis.yuklemeBozuldu(getContext());
                // The dialog is closed before SplashScreen is launched; the current activity is
                // not finished here.
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                startActivity(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void showToast(String message) {
        Mesaj.goster(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Each of the three password boxes asks for the soft keyboard explicitly when clicked.
     */
    @OnClick(R.id.old_password)
    public void onOldPasswordClicked(View view) {
        showKeyboard(view);
    }

    @OnClick(R.id.password)
    public void onNewPasswordClicked(View view) {
        showKeyboard(view);
    }

    @OnClick(R.id.confirm_password)
    public void onConfirmPasswordClicked(View view) {
        showKeyboard(view);
    }

    @OnClick(R.id.reset_settings)
    public void onResetAppClicked() {
        // An empty stored password skips the prompt and opens the reset confirmation directly.
        String mPass = Prefs.getString("user_password");
        if (mPass.isEmpty()) {
            showResetAppDialog();
        } else {
            showPasswordDialog();
        }

    }

    @OnClick(R.id.save_password)
    public void savePassword() {
        String newPassword = mPassword.getText().toString();
        String confirmPassword = mConformPassword.getText().toString();
        String mOldPswd = mOldPassword.getText().toString();
        // The old password is checked first; a mismatch stops here, before any rule on the new
        // password is tried.
        if (!Ayar.sifreEslesir(mOldPswd)){
            showToast(getString(R.string.wrong_old_password));
            return;
        }
        // When either box is empty, Ayar.kaldir picks the message: a non-null return is shown,
        // otherwise the generic pass_not_empty text.
        if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
            String error = Ayar.kaldir(newPassword, confirmPassword);
            if (error != null) {
                showToast(error);
            } else {
                showToast(getString(R.string.pass_not_empty));
            }
        } else if (newPassword.length() < 4 || confirmPassword.length() < 4){
            showToast(getString(R.string.pass_only_4_digits));
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(getString(R.string.pass_must_be_same));
        } else {
            // Only this branch clears the three boxes and stores the new password; every rejection
            // leaves the typed text in place.
            showToast(getString(R.string.password_saved));
            mOldPassword.setText("");
            mPassword.setText("");
            mConformPassword.setText("");
            Prefs.putString("user_password",newPassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_settings, container, false);
        // Binding comes first because both setup calls below dereference bound fields.
        ButterKnife.bind(this,view);
        setupCheckBoxes();
        setupOutputSpinner();
        return view;
    }
}
