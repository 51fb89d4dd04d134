package com.renvetro.headphonesmanager.controller.base;

import android.view.View;

/**
 * Lets a host follow when a ScaledFragment is attached and when its view is created or destroyed.
 */
public interface FragmentViewCallback {
    void onFragmentAttached(ScaledFragment scaledFragment);
    void onFragmentViewCreated(ScaledFragment scaledFragment, View view);
    void onFragmentViewDestroyed(ScaledFragment scaledFragment, View view);
}
