/*
 * Covers the Home screen after connecting. The battery icon, side icons and sound mode follow what
 * the earphone reports, and a sound-mode tap writes to it. A refused write does not block the next
 * one, and link loss returns to the device list. Each test starts connected through the @Before
 * method, and earphone changes reach the views only after phone.settle.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    private final StandInEarphone earphone = new StandInEarphone(phone, "11:22:33:44:55:01", "LC50A");

    @Before
    public void connectToTheEarphone() {
        connect(earphone);
    }

    /**
     * Identifies the battery drawable by the resource id Robolectric recorded when it was created,
     * so the test compares ids, not pixels.
     */
    private int batteryIcon() {
        ImageView icon = (ImageView) activity.findViewById(R.id.batteryIconImageView);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheStateReadWhileConnectingAndFollowsTheEarphone() {
        // Right after connecting, the icon is the 60 one and flat is checked, from the values read
        // during the connection.
        assertEquals(R.drawable.lc_icon_battery_60, batteryIcon());
        assertTrue(activity.findViewById(R.id.leftIconImageView).isEnabled());
        assertTrue(checked(R.id.flatRadioButton));

        // With levels 15 and 40 the icon becomes the 20 one. Once only the right side is
        // connected, the left side icon is disabled.
        earphone.setBattery(15, 40);
        earphone.setSidesConnected(false, true);
        phone.settle();

        assertEquals(R.drawable.lc_icon_battery_20, batteryIcon());
        assertFalse(activity.findViewById(R.id.leftIconImageView).isEnabled());
        assertTrue(activity.findViewById(R.id.rightIconImageView).isEnabled());
    }

    @Test
    public void aSoundModeTapIsWrittenToTheEarphone() {
        activity.findViewById(R.id.clearRadioButton).performClick();
        phone.settle();
        // Clear is written as the single byte 2.
        assertArrayEquals(new byte[] {2}, earphone.valueOf(CharacteristicUuids.soundModeUuid));
        assertTrue(checked(R.id.clearRadioButton));
        assertFalse(checked(R.id.flatRadioButton));
    }

    @Test
    public void aWriteThePhoneRefusesDoesNotHoldBackTheNextTap() {
        BluetoothGatt link = phone.service.getGatt();
        // The shadow link refuses the first write. If that refusal left a write pending, the
        // second tap would not be sent and the latest written bytes would not be {2}.
        shadowOf(link).setWriteCharacteristicResult(1);
        activity.findViewById(R.id.clearRadioButton).performClick();
        phone.settle();
        shadowOf(link).setWriteCharacteristicResult(0);
        activity.findViewById(R.id.clearRadioButton).performClick();
        phone.settle();
        assertArrayEquals(new byte[] {2}, shadowOf(link).getLatestWrittenBytes());
    }

    @Test
    public void theFindButtonOpensTheFindScreen() {
        activity.findViewById(R.id.findButton).performClick();
        phone.settle();
        assertEquals("DeviceFindFragment", screen());
    }

    @Test
    public void linkLossReturnsToTheDeviceListWithTheDisconnectDialog() {
        earphone.dropLink();
        phone.settle();
        assertEquals("DeviceListFragment", screen());
        assertEquals(activity.getString(R.string.dialog_disconnect_error_message),
                dialog("DisconnectDialog").getArguments().getString("MessageDialog.Message"));
    }

    @Test
    public void aLinkLostOnASupervisionTimeoutIsClosedToo() {
        BluetoothGatt link = phone.service.getGatt();
        // The link drops with 8 passed in rather than through the plain drop. The app still closes
        // that BluetoothGatt and clears the service's reference to it.
        earphone.dropLink(8);
        phone.settle();
        assertEquals("DeviceListFragment", screen());
        assertTrue(shadowOf(link).isClosed());
        assertNull(phone.service.getGatt());
    }
}
