/*
 * Covers the find-earphone screen reached from Home: choosing a side, the one-time caution dialog
 * before the first beep, start and stop, a side that is not connected, and a lost link. The
 * findEarphone characteristic holds two bytes, left first and then right, and 1 marks the side
 * that sounds. The left test reads {1, 0} and the right test reads {0, 1}.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;
import com.renvetro.headphonesmanager.widget.EarphoneFindView;
import com.renvetro.headphonesmanager.widget.EarphoneSelectButton;
import com.renvetro.headphonesmanager.widget.StartStopButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindEarphoneTest extends AppTestSupport {

    private final StandInEarphone earphone = new StandInEarphone(phone, "11:22:33:44:55:01", "XC70A");

    /**
     * Runs before each test. It connects this class's earphone and taps Find, so every test starts
     * on DeviceFindFragment.
     */
    @Before
    public void openTheFindScreen() {
        connect(earphone);
        activity.findViewById(R.id.findButton).performClick();
        phone.settle();
        assertEquals("DeviceFindFragment", screen());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        phone.settle();
    }

    private boolean sounding() {
        return ((StartStopButton) activity.findViewById(R.id.startButton)).isStarted();
    }

    @Test
    public void startBeepsTheChosenSideAfterTheCautionAndStopEndsIt() {
        tap(R.id.rightButton);
        assertTrue(((EarphoneSelectButton) activity.findViewById(R.id.rightButton)).isChecked());
        tap(R.id.startButton);
        assertNotNull(dialog("IsAgreedFindDevice"));
        // Nothing is written until the caution is answered, so the characteristic still reads two
        // zero bytes.
        assertArrayEquals(new byte[2], earphone.valueOf(CharacteristicUuids.findEarphoneUuid));

        // Here the negative button is the one that agrees. It stores the agreement and starts the
        // right side sounding, and only the right ripple animates.
        press("IsAgreedFindDevice", NEGATIVE);
        assertTrue(PreferenceStore.isFindDeviceAgreed(phone.app));
        assertArrayEquals(new byte[] {0, 1}, earphone.valueOf(CharacteristicUuids.findEarphoneUuid));
        assertTrue(sounding());
        assertTrue(((EarphoneFindView) activity.findViewById(R.id.rightButtonRippleImageView)).isAnimating());
        assertFalse(((EarphoneFindView) activity.findViewById(R.id.leftButtonRippleImageView)).isAnimating());

        // A second tap on the same button stops: both bytes return to zero and the ripple stops.
        tap(R.id.startButton);
        assertArrayEquals(new byte[2], earphone.valueOf(CharacteristicUuids.findEarphoneUuid));
        assertFalse(sounding());
        assertFalse(((EarphoneFindView) activity.findViewById(R.id.rightButtonRippleImageView)).isAnimating());
    }

    @Test
    public void onceAgreedTheCautionIsNotAskedAgain() {
        // With the agreement already stored, the dialog is skipped and the left side sounds at
        // once.
        PreferenceStore.setFindDeviceAgreed(phone.app, true);
        tap(R.id.leftButton);
        tap(R.id.startButton);
        assertNull(dialog("IsAgreedFindDevice"));
        assertArrayEquals(new byte[] {1, 0}, earphone.valueOf(CharacteristicUuids.findEarphoneUuid));
    }

    @Test
    public void cancellingTheCautionStartsNothing() {
        tap(R.id.leftButton);
        tap(R.id.startButton);
        // The positive button cancels, so the agreement is not stored and nothing sounds.
        press("IsAgreedFindDevice", POSITIVE);
        assertFalse(PreferenceStore.isFindDeviceAgreed(phone.app));
        assertFalse(sounding());
    }

    @Test
    public void aSideThatIsNotConnectedCannotBeFound() {
        // With the left side reported disconnected, the left button is disabled. Choosing it and
        // pressing start shows DisableEarphoneView instead of sounding.
        earphone.setSidesConnected(false, true);
        phone.settle();
        assertFalse(((EarphoneSelectButton) activity.findViewById(R.id.leftButton)).isViewEnabled());
        tap(R.id.leftButton);
        tap(R.id.startButton);
        assertNotNull(dialog("DisableEarphoneView"));
        assertFalse(sounding());
    }

    @Test
    public void linkLossReturnsToTheDeviceListWithTheFindDisconnectDialog() {
        earphone.dropLink();
        phone.settle();
        assertEquals("DeviceListFragment", screen());
        assertEquals(activity.getString(R.string.dialog_disconnect_error_find_earphone_message),
                dialog("DisconnectDialog").getArguments().getString("MessageDialog.Message"));
    }
}
