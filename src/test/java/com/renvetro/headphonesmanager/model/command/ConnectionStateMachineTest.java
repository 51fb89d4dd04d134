/*
 * Drives ConnectionStateMachine with numbered event codes wrapped in Message2 and records every
 * call it makes on its listener, which is a dynamic proxy. Each send idles all loopers so the
 * machine's own thread handles the event before the recorded calls are read. The shared walk goes
 * from the connect request through the challenge, authentication and four reads to the connected
 * state. The tests check that walk, a disconnect from the connected state, and the 180-second
 * connect timeout.
 */
package com.renvetro.headphonesmanager.model.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvetro.headphonesmanager.model.protocol.DeviceProfile;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Drives the state machine with the events a peripheral would cause and records what it asks of
 * its listener, which reports A2DP connected and the link gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateMachineTest {

    /**
     * Holds each listener call in order as the method name, followed by the UUID when the second
     * argument is one. Each send clears it.
     */
    private final List<String> calls = new ArrayList<>();
    private final ConnectionStateMachine machine = new ConnectionStateMachine();

    {
        // isA2dpConnected always answers true, so after authentication the machine takes the
        // A2DP-connected path. Every other boolean query answers false, including
        // isConnectedDevice, and all other calls return null.
        machine.setListener((ConnectionStateMachine.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionStateMachine.Listener.class}, (proxy, method, args) -> {
                    String call = method.getName();
                    // A call such as setNotify(gatt, uuid) is recorded as "setNotify <uuid>",
                    // which is how the expected lists below name it.
                    if (args.length > 1 && args[1] instanceof UUID) call += " " + args[1];
                    calls.add(call);
                    return method.getName().equals("isA2dpConnected") ? Boolean.TRUE
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    /**
     * Clears the record, posts one event, idles every looper once, and returns a copy so that
     * later sends cannot change a list already returned.
     */
    private List<String> send(int code, UUID uuid, byte[] payload) {
        calls.clear();
        machine.sendMessage(Message2.create(code, uuid, payload));
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        return new ArrayList<>(calls);
    }

    private List<String> send(int code) {
        return send(code, null, null);
    }

    private static List<String> list(String... calls) {
        return java.util.Arrays.asList(calls);
    }

    private void connectToNotification() {
        // Each step sends one event and expects exactly the request it causes. The order of codes
        // here is the only path this test proves.
        assertEquals(list("requestConnectPeripheral"), send(0));
        assertEquals(list("requestDiscoverService"), send(3));
        assertEquals(list("setNotify " + CharacteristicUuids.challengeUuid), send(5));
        assertEquals(list("setNotify " + CharacteristicUuids.challengeUuid), send(9, CharacteristicUuids.challengeUuid, null));
        assertEquals(list("writeCharacteristic " + CharacteristicUuids.challengeUuid),
                send(11, CharacteristicUuids.challengeUuid, DeviceProfile.keyData));
        assertEquals(list("setNotify " + CharacteristicUuids.earphoneAuthUuid), send(8, CharacteristicUuids.challengeUuid, null));
        assertEquals(list("readCharacteristic " + CharacteristicUuids.authKeyUuid), send(9, CharacteristicUuids.earphoneAuthUuid, null));
        // A 16-byte value read from the auth-key characteristic gives the key to the listener and
        // then asks whether earphone authentication is needed.
        assertEquals(list("onAuthKeyReceived", "requestConfirmEarphoneAuthNeed"), send(7, CharacteristicUuids.authKeyUuid, new byte[16]));
        assertEquals(list("writeCharacteristic " + CharacteristicUuids.authCommandUuid), send(13));
        // Because the proxy reports A2DP as connected, finishing authentication leads straight
        // into reading the connection status.
        assertEquals(list("isA2dpConnected", "onEarphoneAuthDoneState", "readCharacteristic " + CharacteristicUuids.connectionStatusUuid),
                send(8, CharacteristicUuids.authCommandUuid, null));
        UUID[] reads = {CharacteristicUuids.connectionStatusUuid, CharacteristicUuids.batteryLevelUuid,
                CharacteristicUuids.soundModeUuid, CharacteristicUuids.findEarphoneUuid};
        // The four reads are answered with two-byte values. The machine reports itself as not
        // connected before each of the four notification confirmations that follow.
        for (UUID read : reads) send(7, read, new byte[2]);
        for (UUID notified : reads) {
            assertFalse(machine.isConnected());
            send(9, notified, null);
        }
        // It reports connected only after the fourth confirmation. A further connection-status
        // read then reaches the listener as onConnectionStatus.
        assertTrue(machine.isConnected());
        assertEquals(list("onConnectionStatus"), send(7, CharacteristicUuids.connectionStatusUuid, new byte[2]));
    }

    @Test
    public void connectsThroughChallengeAuthAndReadsToNotification() {
        connectToNotification();
    }

    @Test
    public void aDisconnectInNotificationIsForcedThroughAuthPrepareBackToConnectWait() {
        connectToNotification();
        // Code 4 in the connected state makes the machine ask isConnectedDevice, which answers
        // false, and then reset. A following code 0 requests a connection again, which shows the
        // machine is back waiting to connect.
        assertEquals(list("isConnectedDevice", "onResetState"), send(4));
        assertFalse(machine.isConnected());
        assertEquals(list("requestConnectPeripheral"), send(0));
    }

    @Test
    public void theConnectTimeoutEndsAStalledChallenge() {
        send(0);
        send(3);
        send(5);
        calls.clear();
        // 180 seconds of main-looper time fire the connect timeout. The extra idle lets the
        // machine's thread act on it, which gives the same reset a disconnect gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertEquals(list("isConnectedDevice", "onResetState"), calls);
    }
}
