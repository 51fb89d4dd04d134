/*
 * Each test drives one event from the phone, then checks which fragment is on top and which dialog
 * shows. The call test runs while authenticating; the other two run once connected.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What takes the app back to the device list: Bluetooth going off, a phone call, and the window
 * regaining focus after the link was lost unseen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest extends AppTestSupport {

    private final StandInEarphone earphone = new StandInEarphone(phone, "11:22:33:44:55:01", "LC50A");

    @Test
    public void bluetoothOffOnHomeReturnsToTheDeviceListWithTheDisconnectDialog() {
        connect(earphone);
        phone.setBluetoothOn(false);
        // No settle is called here: the device list is already on top right after setBluetoothOn.
        assertEquals("DeviceListFragment", screen());
        assertEquals(activity.getString(R.string.dialog_disconnect_error_message),
                dialog("DisconnectDialog").getArguments().getString("MessageDialog.Message"));
    }

    @Test
    public void anIncomingCallCancelsTheConnectionQuietlyAndItsEndRestartsTheScan() {
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        assertNotNull(dialog("EarphoneAuthDialog"));

        // The call state is set through Robolectric's TelephonyManager shadow. Ringing closes the
        // auth dialog with no error and stops the scan, leaving no scan callback.
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.settle();
        assertNull(dialog("EarphoneAuthDialog"));
        assertNull(dialog("ConnectErrorDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(0, shadowOf(phone.adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // Once the state is back to idle, exactly one scan callback is registered again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.settle();
        assertEquals(1, shadowOf(phone.adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void focusRegainedAfterAnUnseenLinkLossRoutesBackToTheDeviceList() {
        connect(earphone);
        // While focus is lost, the dropped link leaves Home on screen. Only regaining focus routes
        // back to the device list.
        controller.windowFocusChanged(false);
        earphone.dropLink();
        phone.settle();
        assertEquals("HomeFragment", screen());

        controller.windowFocusChanged(true);
        phone.settle();
        assertEquals("DeviceListFragment", screen());
    }
}
