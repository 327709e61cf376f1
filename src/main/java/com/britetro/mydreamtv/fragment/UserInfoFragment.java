/*
 * Shows read-only account details from Prefs, plus the Marka.SURUM value, in six text views,
 * filled once when the view is created.
 */
package com.britetro.mydreamtv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britetro.mydreamtv.revize.Ayar;
import com.britetro.mydreamtv.revize.Marka;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

public class UserInfoFragment extends Fragment {

    @BindView(R.id.tv_userCode)
    TextView mUserCode;
    @BindView(R.id.tv_expireDate)
    TextView mExpireDate;
    @BindView(R.id.tv_createDate)
    TextView mCreateDate;
    @BindView(R.id.tv_isTrial)
    TextView mIsTrial;
    @BindView(R.id.tv_macAddress)
    TextView mMacAddress;
    @BindView(R.id.tv_version)
    TextView mVersion;

    public void populateUserInfo() {
        // Reads the plain username key, not the per-slot username0 to username4 keys that
        // ServerFragment writes.
        mUserCode.setText(Prefs.getString("username"));
        // Three of the stored values pass through Ayar.tr before display; the user code and MAC
        // address are shown as stored.
        mExpireDate.setText(Ayar.tr(Prefs.getString("exp_date")));
        mCreateDate.setText(Ayar.tr(Prefs.getString("created_at")));
        mIsTrial.setText(Ayar.tr(Prefs.getString("is_trial")));
        mVersion.setText(Marka.SURUM);
        mMacAddress.setText(Prefs.getString("mac_address"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        // populateUserInfo is public but needs the views bound here first; before onCreateView its
        // fields are still null.
        ButterKnife.bind(this, view);
        populateUserInfo();
        return view;
    }
}
