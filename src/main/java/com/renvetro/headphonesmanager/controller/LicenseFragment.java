/*
 * Shows the license text from the app's assets with two buttons: declining finishes the host
 * activity, while accepting stores the agreement and switches the host to the device list
 * fragment. The host must be both a DialogActivity, to read the text, and a
 * FragmentChangeActivity, to switch screens; otherwise the casts throw ClassCastException.
 */
package com.renvetro.headphonesmanager.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.PreferenceStore;
import com.renvetro.headphonesmanager.controller.base.DialogActivity;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;

public class LicenseFragment extends ScaledFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.negativeButton).setOnClickListener(this);
        getView().findViewById(R.id.positiveButton).setOnClickListener(this);
        
        TextView textView = (TextView)view.findViewById(R.id.licenseTextView);
        DialogActivity about = (DialogActivity)getActivity();
        // The text comes from the host's readAssetText, which is given the license_message
        // resource id.
        String licenseText = about.readAssetText(R.string.license_message);
        textView.setText(licenseText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.negativeButton:
            getActivity().finish();
            break;

        case R.id.positiveButton:
            // The agreement is saved before the fragment is replaced, so the stored flag is
            // already set when the device list appears.
            PreferenceStore.setLicenseAgreed(getActivity(), true);
            ((FragmentChangeActivity)getActivity()).replaceFragment("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment");
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
