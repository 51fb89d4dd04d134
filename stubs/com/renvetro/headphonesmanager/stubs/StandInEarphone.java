/*
 * Stand-in earphone: the Bluetooth LE earphone is a device and is not rebuilt. This plain
 * replacement runs on Robolectric's Bluetooth shadows. It advertises the secondary service under
 * its name, accepts the GATT connection, and answers every request BleService makes from its own
 * state: both services with their characteristics and client-config descriptors, reads, descriptor
 * writes, the challenge (it notifies DeviceProfile.keyData and accepts only idData), the auth
 * command (start success, then granted or denied when the user answers on the earphone), and the
 * sound-mode and find-earphone writes, which change its state and are notified back. Its headset
 * side shows as connected over A2DP under the name BleService matches. The README names it.
 */
package com.renvetro.headphonesmanager.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renvetro.headphonesmanager.model.ble.BleService;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.ServiceUuids;
import com.renvetro.headphonesmanager.model.protocol.Frame;

import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StandInEarphone {
    // Frame types on the earphone-auth characteristic, as EarphoneConnectionManager reads them.
    private static final int AUTH_START_SUCCESS = 0x8001;
    private static final int AUTH_GRANTED = 0x8011;
    private static final int AUTH_DENIED = 0x8012;
    // Commands the app writes to the auth-command characteristic.
    private static final int COMMAND_START_AUTH = 1;

    public final BluetoothDevice device;
    private final StandInPhone phone;
    private final BluetoothGattService primary = new BluetoothGattService(ServiceUuids.primaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService secondary = new BluetoothGattService(ServiceUuids.secondaryServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean awaitingUser;

    /**
     * A powered-on earphone: both sides connected, batteries at 80 and 60, flat sound, nothing
     * sounding, and an auth key of its own.
     */
    public StandInEarphone(StandInPhone phone, String address, String name) {
        this.phone = phone;
        device = phone.adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        add(primary, CharacteristicUuids.challengeUuid, new byte[2]);
        add(primary, CharacteristicUuids.earphoneAuthUuid, new byte[2]);
        add(primary, CharacteristicUuids.authKeyUuid, key);
        add(primary, CharacteristicUuids.authCommandUuid, new byte[2]);
        add(secondary, CharacteristicUuids.connectionStatusUuid, new byte[] {0x01, 0x03});
        add(secondary, CharacteristicUuids.batteryLevelUuid, new byte[] {80, 60});
        add(secondary, CharacteristicUuids.soundModeUuid, new byte[] {0});
        add(secondary, CharacteristicUuids.findEarphoneUuid, new byte[2]);
        shadowOf(device).setGattConnectionInterceptor(this::accept);

        // The headset side is a classic device of its own, one address above the LE one.
        int last = (Integer.parseInt(address.substring(15), 16) + 1) & 0xFF;
        BluetoothDevice headset = phone.adapter.getRemoteDevice(String.format("%s%02X", address.substring(0, 15), last));
        shadowOf(headset).setName(BleService.toDeviceName(name));
        phone.a2dp.connected.add(headset);
    }

    private static void add(BluetoothGattService service, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        characteristic.addDescriptor(new BluetoothGattDescriptor(DeviceProfile.GattUuids.DescriptorUuids.clientConfigUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic found = primary.getCharacteristic(uuid);
        return found != null ? found : secondary.getCharacteristic(uuid);
    }

    /** The earphone's current value of a characteristic, as a read would give it. */
    public byte[] valueOf(UUID uuid) {
        return characteristic(uuid).getValue().clone();
    }

    /** The key the app stores after authentication, which lets a later connection skip it. */
    public byte[] authKey() {
        return valueOf(CharacteristicUuids.authKeyUuid);
    }

    /**
     * Starts advertising: every half second, while no phone is connected, each running scan gets
     * the advertisement with the secondary service and the name.
     */
    public void advertise() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01);
        data.write(0x06);
        UUID uuid = ServiceUuids.secondaryServiceUuid;
        byte[] bigEndian = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        data.write(17);
        data.write(0x07);
        for (int i = 15; i >= 0; i--) data.write(bigEndian[i]);
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        data.write(name.length + 1);
        data.write(0x09);
        data.write(name, 0, name.length);
        ScanRecord record = ScanRecord.parseFromBytes(data.toByteArray());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScanner scanner = phone.adapter.getBluetoothLeScanner();
                if (gatt == null && scanner != null) {
                    ScanResult result = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
                    // Every registered scan callback gets the result whatever its filters are;
                    // Android delivers a result only to scans whose filters it matches.
                    for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                handler.postDelayed(this, 500);
            }
        });
    }

    /** The app opened a GATT connection to this earphone, which accepts it at once. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).addDiscoverableService(primary);
        shadowOf(gatt).addDiscoverableService(secondary);
        shadowOf((BluetoothManager) phone.app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** The user answers the earphone's request to allow the phone: a press grants it. */
    public void answerAuth(boolean granted) {
        if (awaitingUser) {
            awaitingUser = false;
            notify(CharacteristicUuids.earphoneAuthUuid, Frame.ShortCodecHolder.toBytes(granted ? AUTH_GRANTED : AUTH_DENIED));
        }
    }

    /** Which earphone sides are linked, as the connection-status characteristic reports them. */
    public void setSidesConnected(boolean left, boolean right) {
        Frame.FlagFrame flags = new Frame.FlagFrame();
        flags.decode(valueOf(CharacteristicUuids.connectionStatusUuid));
        flags.connectLeft = left;
        flags.connectRight = right;
        notify(CharacteristicUuids.connectionStatusUuid, flags.encode());
    }

    public void setBattery(int left, int right) {
        notify(CharacteristicUuids.batteryLevelUuid, new byte[] {(byte) left, (byte) right});
    }

    /** The link drops, as when the earphone goes out of range. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** The link drops with an error status, as after a supervision timeout (8). */
    public void dropLink(int status) {
        if (gatt != null) {
            // The phone's stack knows the link is gone: a later disconnect call reports nothing.
            ReflectionHelpers.setField(shadowOf(gatt), "isConnected", false);
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(value);
        // Delivery here depends only on the client-config descriptor write, and the callback runs
        // at once on the caller's thread. On Android the app must also have called
        // setCharacteristicNotification, and the callback arrives on a binder thread.
        if (gatt != null && notifying.contains(uuid)) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** Sits between the app's callback and the link, acting on what the app sends. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying.clear();
                awaitingUser = false;
                // The phone's stack forgets the link; Robolectric's manager has no call for that.
                List<?> connections = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
                connections.removeIf(entry -> device.equals(ReflectionHelpers.callInstanceMethod(entry, "device")));
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            boolean enabled = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (enabled) notifying.add(uuid); else notifying.remove(uuid);
            app.onDescriptorWrite(g, d, status);
            if (enabled && uuid.equals(CharacteristicUuids.challengeUuid)) {
                StandInEarphone.this.notify(uuid, DeviceProfile.keyData);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            byte[] value = c.getValue();
            if (uuid.equals(CharacteristicUuids.challengeUuid)) {
                app.onCharacteristicWrite(g, c, Arrays.equals(value, DeviceProfile.idData) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
            } else if (uuid.equals(CharacteristicUuids.authCommandUuid)) {
                int command = Frame.readUint16(value);
                awaitingUser = command == COMMAND_START_AUTH;
                app.onCharacteristicWrite(g, c, status);
                if (awaitingUser) {
                    StandInEarphone.this.notify(CharacteristicUuids.earphoneAuthUuid, Frame.ShortCodecHolder.toBytes(AUTH_START_SUCCESS));
                }
            } else if (uuid.equals(CharacteristicUuids.soundModeUuid) || uuid.equals(CharacteristicUuids.findEarphoneUuid)) {
                app.onCharacteristicWrite(g, c, status);
                StandInEarphone.this.notify(uuid, value);
            } else {
                app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
            }
        }
    }
}
