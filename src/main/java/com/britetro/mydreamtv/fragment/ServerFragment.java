/*
 * Edits stored connection details for five numbered server slots. The spinner picks a slot, and
 * its index is saved under activation_type_id. Each selection reloads the domain, username and
 * password boxes from keys ending in that index. The save button writes the trimmed box contents
 * back under the same keys, using selectedIndex, which the listener and the save handler share.
 */
package com.britetro.mydreamtv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import java.util.Arrays;
import java.util.List;

public class ServerFragment extends Fragment {

    @BindView(R.id.spinner_live)
    Spinner mLiveSpinner;
    @BindView(R.id.domain_editText)
    EditText domainEditBox;
    @BindView(R.id.username_editText)
    EditText usernameEditBox;
    @BindView(R.id.password_editText)
    EditText passwordEditBox;
    /**
     * Positions 0 to 4 are the slot numbers appended to the keys, e.g. Server 3 is index 2, so its
     * keys are domain2, username2 and password2.
     */
    private List<String> serverNames = Arrays.asList("Server 1", "Server 2", "Server 3", "Server 4", "Server 5");
    /**
     * Starts from the stored index and is then changed only by the spinner listener.
     */
    private int selectedIndex;

    private void setupServerSpinner() {
        ArrayAdapter<String> serverAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, serverNames);
        mLiveSpinner.setAdapter(serverAdapter);
        restoreSelection();
    }

    private void restoreSelection() {
        selectedIndex = Prefs.preferences.getInt("activation_type_id", 0);
        mLiveSpinner.setSelection(selectedIndex);

        // The three boxes are filled only from here, so they show a slot's values once a selection
        // event reaches this listener.
        mLiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                Prefs.putInt("activation_type_id", selectedIndex);
                domainEditBox.setText(Prefs.getString("domain"+selectedIndex));
                usernameEditBox.setText(Prefs.getString("username"+selectedIndex));
                passwordEditBox.setText(Prefs.getString("password"+selectedIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Set focus on the server spinner
        mLiveSpinner.requestFocus();
    }

    @OnClick(R.id.save_btn)
    public void onSaveButtonClicked(View view){
        String mUsername = usernameEditBox.getText().toString().trim();
        String mPassword = passwordEditBox.getText().toString().trim();
        String mDomain = domainEditBox.getText().toString().trim();
        // Writes to whichever slot is selected at click time; switching slots before saving loses
        // the edits, because the listener reloads the boxes.
        Prefs.putString("username"+selectedIndex, mUsername);
        Prefs.putString("password"+selectedIndex, mPassword);
        Prefs.putString("domain"+selectedIndex, mDomain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server, container, false);
        ButterKnife.bind(this, view);
        setupServerSpinner();
        return view;
    }
}
