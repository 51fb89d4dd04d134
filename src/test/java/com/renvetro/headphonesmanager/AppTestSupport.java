/*
 * Base for the app's Robolectric tests. Each test owns one StandInPhone, starts
 * FragmentChangeActivity on it through launch or launchAgreed, and then drives and reads the
 * screens through these helpers. Every helper that taps something calls phone.settle afterwards,
 * so the assertions that follow see the app's reaction. Permissions and stored preferences must be
 * set before launch, because launch starts the activity at once.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;
import com.renvetro.headphonesmanager.stubs.StandInPhone;
import com.renvetro.headphonesmanager.widget.MessageDialog;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app on the stand-in phone, as a user would, and reads what it shows.
 */
abstract class AppTestSupport {
    /**
     * screen removes this prefix from the fragment tag, so a tag that ends in HomeFragment reads
     * as HomeFragment.
     */
    static final String TAG_PREFIX = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.";

    /**
     * Superclass field initialisers run before a subclass's, so subclasses can build earphones on
     * phone in their own field initialisers.
     */
    final StandInPhone phone = new StandInPhone();
    ActivityController<FragmentChangeActivity> controller;
    FragmentChangeActivity activity;

    /** Launches the app and lets the splash screen pass. */
    FragmentChangeActivity launch() {
        controller = phone.launch();
        activity = controller.get();
        phone.advance(Duration.ofSeconds(2));
        return activity;
    }

    /** A started app past the licence, with the runtime permissions granted. */
    FragmentChangeActivity launchAgreed() {
        phone.grantRuntimePermissions();
        PreferenceStore.setLicenseAgreed(phone.app, true);
        return launch();
    }

    /** The screen on top, by its tag without the activity's prefix. */
    String screen() {
        return activity.getCurrentFragment().getTag().replace(TAG_PREFIX, "");
    }

    MessageDialog dialog(String tag) {
        return (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void press(String dialogTag, int which) {
        ((AlertDialog) dialog(dialogTag).getDialog()).getButton(which).performClick();
        phone.settle();
    }

    ListView deviceList() {
        return (ListView) activity.findViewById(R.id.deviceListListView);
    }

    void tapDevice(int position) {
        deviceList().performItemClick(null, position, position);
        phone.settle();
    }

    /** Connects to the earphone through the device list, granting on the earphone: Home shows. */
    void connect(StandInEarphone earphone) {
        // Advertising before launch puts the earphone at row 0. The assertion fails the calling
        // test if authentication does not end on Home.
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        earphone.answerAuth(true);
        phone.settle();
        assertEquals("HomeFragment", screen());
    }

    static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
}
