/*
 * Covers the device list screen: scan results shown as rows, the empty-state timing when nothing
 * advertises, the Bluetooth-off dialog and the location permission request. Tests set up
 * Bluetooth, permissions and preferences on the phone before launching, then read views and
 * dialogs after settling or advancing time.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.ble.BleService;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppTestSupport {

    /**
     * Asks the adapter for a fresh row view with no recycled view and reads its text child, so the
     * check does not depend on what the ListView has laid out.
     */
    private String rowText(int position) {
        View row = deviceList().getAdapter().getView(position, null, deviceList());
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void scanListsTheEarphonesThatAdvertiseTheServiceInFourRowsAtLeast() {
        new StandInEarphone(phone, "11:22:33:44:55:01", "LC50A").advertise();
        new StandInEarphone(phone, "11:22:33:44:55:02", "XC70A").advertise();
        launchAgreed();

        // Two earphones give four rows, because the list is padded to four. The padding rows hold
        // null items.
        assertEquals(4, deviceList().getAdapter().getCount());
        assertEquals(BleService.toDeviceName("LC50A"), rowText(0));
        assertEquals(BleService.toDeviceName("XC70A"), rowText(1));
        assertNull(deviceList().getAdapter().getItem(2));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyProgressLayout).getVisibility());
    }

    @Test
    public void noEarphoneShowsTheEmptyMessageTenSecondsAfterTheScanStarts() {
        launchAgreed();
        // launchAgreed has already let 2 seconds pass. After 8 more, the progress still shows;
        // after 10 more, the message has replaced it.
        phone.advance(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyProgressLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyMessageTextView).getVisibility());
        phone.advance(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyMessageTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyProgressLayout).getVisibility());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndSkipScansAnyway() {
        shadowOf(phone.adapter).setEnabled(false);
        launchAgreed();
        press("BluetoothDialog", POSITIVE);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Bluetooth stays off across the pause and resume that return from settings, so the dialog
        // comes back. It is then turned on just before the negative button skips, and the scan
        // progress shows.
        phone.setBluetoothOn(false);
        controller.pause().resume();
        phone.setBluetoothOn(true);
        press("BluetoothDialog", NEGATIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyProgressLayout).getVisibility());
    }

    @Test
    public void deniedLocationPermissionShowsItsDialog() {
        // Only the phone-state permission is granted, so launch requests fine location. On this
        // first request no rationale dialog is shown.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceStore.setLicenseAgreed(phone.app, true);
        launch();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(dialog("LocationPermissionDialog"));

        // Denied once, the rationale is due when the app comes back.
        shadowOf(phone.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        controller.pause().resume();
        phone.settle();
        press("LocationPermissionDialog", POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
