/*
 * Robolectric tests of how the app starts: a splash screen that gives way to the licence on a
 * first start, what declining and accepting the licence do, and a direct start on the device list
 * once the licence has been agreed. Every test works through the shared phone from AppTestSupport
 * and names screens by their fragment class names.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndLicenseTest extends AppTestSupport {

    @Test
    public void splashBindsTheServiceThenShowsTheLicenceOnFirstStart() {
        activity = phone.launch().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + "SplashFragment"));
        // Right after launch the splash fragment is attached under its tag, but the activity
        // reports no current fragment, so the splash is kept apart from the screen the activity
        // tracks.
        assertNull(activity.getCurrentFragment());

        // One second of main-looper time passes and every looper then settles; by then the splash
        // must be removed and the licence must be shown.
        phone.advance(Duration.ofSeconds(1));

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + "SplashFragment"));
        assertEquals("LicenseFragment", screen());
        String text = ((TextView) activity.findViewById(R.id.licenseTextView)).getText().toString();
        assertTrue(text.startsWith("Please read this agreement"));
    }

    @Test
    public void aServiceGoneNoticeWithNoServiceBoundIsIgnored() {
        // The disconnect broadcast goes out before any launch, when nothing is bound; the start
        // that follows must still reach the device list.
        phone.app.sendBroadcast(new Intent(BleService.ACTION_SERVICE_DISCONNECTED));
        launchAgreed();
        assertEquals("DeviceListFragment", screen());
    }

    @Test
    public void declineFinishesWithoutStoringTheAgreement() {
        launch();
        activity.findViewById(R.id.negativeButton).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceStore.isLicenseAgreed(phone.app));
    }

    @Test
    public void acceptStoresTheAgreementAndOpensTheDeviceList() {
        // The permissions are granted before launch so that the device list opened by accepting
        // does not stop to ask for them.
        phone.grantRuntimePermissions();
        launch();
        activity.findViewById(R.id.positiveButton).performClick();
        // The click only queues the fragment change, so the loopers must settle before the stored
        // flag and the screen are checked.
        phone.settle();
        assertTrue(PreferenceStore.isLicenseAgreed(phone.app));
        assertEquals("DeviceListFragment", screen());
    }

    @Test
    public void laterStartsSkipTheLicence() {
        launchAgreed();
        assertEquals("DeviceListFragment", screen());
    }
}
