/*
 * Covers connecting to an earphone: a row tap starts authentication, which the earphone grants,
 * denies or leaves unanswered, or which the user cancels. On later starts, a stored name and key
 * reconnect without asking. Each test scripts the earphone's answer itself and then settles or
 * advances the clock before it checks screens, dialogs and stored preferences.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestSupport {

    /**
     * The value the tests expect in the auth command characteristic after a connection that reused
     * a stored key. It is compared whole.
     */
    private static final byte[] AUTH_SKIP = {17, 0};

    /**
     * Each test makes this earphone advertise before launching.
     */
    private final StandInEarphone earphone = new StandInEarphone(phone, "11:22:33:44:55:01", "LC50A");

    @Test
    public void tappingARowAuthenticatesOnTheEarphoneAndOpensHomeSavingKeyAndName() {
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        assertNotNull(dialog("EarphoneAuthDialog"));
        // While the auth dialog is up, the progress layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());

        earphone.answerAuth(true);
        phone.settle();

        assertNull(dialog("EarphoneAuthDialog"));
        assertEquals("HomeFragment", screen());
        assertEquals("LC50A", PreferenceStore.getConnectedDeviceName(phone.app));
        // The saved key is the earphone's own authKey, stored as the first entry of the key list.
        assertArrayEquals(earphone.authKey(), PreferenceStore.getAuthKeys(phone.app).get(0));
    }

    @Test
    public void denialOnTheEarphoneShowsTheAuthFailureDialog() {
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        earphone.answerAuth(false);
        phone.settle();

        assertNull(dialog("EarphoneAuthDialog"));
        assertEquals("DeviceListFragment", screen());
        assertEquals(activity.getString(R.string.dialog_device_auth_failure_title),
                dialog("ConnectErrorDialog").getArguments().getString("MessageDialog.Title"));
        assertTrue(PreferenceStore.getAuthKeys(phone.app).isEmpty());
    }

    @Test
    public void noAnswerOnTheEarphoneWithinAMinuteFailsTheAuthentication() {
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        // At 59 seconds the dialog is still up. One more second, 60 in total, ends the attempt, so
        // the limit falls at exactly one minute.
        phone.advance(Duration.ofSeconds(59));
        assertNotNull(dialog("EarphoneAuthDialog"));
        phone.advance(Duration.ofSeconds(1));
        assertNull(dialog("EarphoneAuthDialog"));
        assertEquals(activity.getString(R.string.dialog_device_auth_failure_title),
                dialog("ConnectErrorDialog").getArguments().getString("MessageDialog.Title"));
    }

    @Test
    public void cancellingTheAuthDialogStopsTheAttemptQuietly() {
        earphone.advertise();
        launchAgreed();
        tapDevice(0);
        // In the auth dialog the positive button cancels. The attempt ends with no error dialog
        // and the progress hidden.
        press("EarphoneAuthDialog", POSITIVE);

        assertEquals("DeviceListFragment", screen());
        assertNull(dialog("ConnectErrorDialog"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void theSavedEarphoneIsConnectedOnTheNextStartWithoutAuthentication() {
        // The name and key are stored before launch, so the app connects by itself at start and no
        // row tap is needed.
        PreferenceStore.setConnectedDeviceName(phone.app, "LC50A");
        PreferenceStore.addAuthKey(phone.app, earphone.authKey());
        earphone.advertise();
        launchAgreed();

        assertNull(dialog("EarphoneAuthDialog"));
        assertEquals("HomeFragment", screen());
        assertArrayEquals(AUTH_SKIP, earphone.valueOf(CharacteristicUuids.authCommandUuid));
    }

    @Test
    public void aStoredKeyThatNoLongerMatchesSkipsThatEarphoneAndTriesTheNext() {
        StandInEarphone renewed = new StandInEarphone(phone, "11:22:33:44:55:02", "LC50A");
        PreferenceStore.setConnectedDeviceName(phone.app, "LC50A");
        PreferenceStore.addAuthKey(phone.app, renewed.authKey());
        earphone.advertise();
        // The 100 ms gap makes earphone the earlier advert, and the challenge assertion below
        // shows it was tried first.
        phone.advance(Duration.ofMillis(100));
        renewed.advertise();
        launchAgreed();

        assertEquals("HomeFragment", screen());
        // The first earphone passed the challenge, then was dropped for its key.
        assertArrayEquals(DeviceProfile.idData, earphone.valueOf(CharacteristicUuids.challengeUuid));
        // Its auth command still reads as two zero bytes, unlike renewed's AUTH_SKIP, so only the
        // earphone whose key matched got the skip value.
        assertArrayEquals(new byte[2], earphone.valueOf(CharacteristicUuids.authCommandUuid));
        assertArrayEquals(AUTH_SKIP, renewed.valueOf(CharacteristicUuids.authCommandUuid));
    }
}
