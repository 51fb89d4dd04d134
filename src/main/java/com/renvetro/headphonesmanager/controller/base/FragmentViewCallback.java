package com.renvetro.headphonesmanager.controller.base;

import android.view.View;

/**
 * Lets a host follow when the splash screen is done and when the find button or the licence row
 * is chosen.
 */
public interface FragmentViewCallback {
    void onSplashFinished(ScaledFragment scaledFragment);
    void onFindEarphoneSelected(ScaledFragment scaledFragment, View view);
    void onLicenseSelected(ScaledFragment scaledFragment, View view);
}
