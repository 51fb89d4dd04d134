/*
 * Connects a bound BLE service to a connection state machine in both directions. GATT callbacks
 * from the service become numbered messages sent to the state machine, and the machine calls back
 * through its listener methods to connect, discover, read, write, enable notifications or
 * disconnect on the service. Values the machine reports are decoded into a FrameSet that is
 * recreated on every connection and forwarded to the outer Listener only while the machine says it
 * is connected. The device, auth key and auto-connect flag are shared across these calls and
 * cleared again by the reset and stability callbacks. Each service request does nothing until
 * onServiceConnected has stored the bound service, so bindService must come first.
 */
package com.renvetro.headphonesmanager.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvetro.headphonesmanager.DebugFormatter;
import com.renvetro.headphonesmanager.PreferenceStore;
import com.renvetro.headphonesmanager.model.command.ConnectionStateMachine;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.command.Message2;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.CharacteristicUuids;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile.GattUuids.ServiceUuids;
import com.renvetro.headphonesmanager.model.protocol.Frame;
import com.renvetro.headphonesmanager.model.protocol.FrameSet;
import com.renvetro.headphonesmanager.model.ble.BleService;

import java.util.Arrays;
import java.util.UUID;

public class EarphoneConnectionManager implements ServiceConnection, BleService.GattEventListener, ConnectionStateMachine.Listener {
    public interface Listener {
        void onAuthDone(EarphoneConnectionManager earphoneConnectionManager);
        void onEarphoneAuthStart(EarphoneConnectionManager earphoneConnectionManager);
        void onPendingResponse(EarphoneConnectionManager earphoneConnectionManager, Counter counter);
        void onReset(EarphoneConnectionManager earphoneConnectionManager);
        void onServiceBound(EarphoneConnectionManager earphoneConnectionManager);
        void onServiceUnbound(EarphoneConnectionManager earphoneConnectionManager);
        void onStable(EarphoneConnectionManager earphoneConnectionManager);
        void onValueUpdated(EarphoneConnectionManager earphoneConnectionManager, Frame frame);
    }

    private static final String logTag = EarphoneConnectionManager.class.getSimpleName();
    /**
     * Filled only by onAuthKeyReceived, matched against stored keys in
     * requestConfirmEarphoneAuthNeed, saved in onEarphoneAuthDoneState and nulled by both reset
     * and stability.
     */
    private byte[] authKey;
    /**
     * Set only by connect; setTargetDevice alone leaves it false, which leads the auth decision to
     * event 12 instead of 1.
     */
    private boolean autoConnect;
    private BleService bleService;
    private Context context;
    private BluetoothDevice device;
    private Listener listener;
    /**
     * Held for callers through the get, set and clear methods; nothing in this class reads it.
     */
    private Counter pendingResponse;
    /**
     * Only the service-disconnected action clears the bound service, and only while one is bound.
     * A connected broadcast or any other action leaves it untouched.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(!"com.renvetro.headphonesmanager.model.ble.BleService.ACTION_SERVICE_CONNECTED".equals(action)
                        && "com.renvetro.headphonesmanager.model.ble.BleService.ACTION_SERVICE_DISCONNECTED".equals(action)
                        && EarphoneConnectionManager.this.bleService != null) {
                    EarphoneConnectionManager.this.bleService.setListener(null);
                    EarphoneConnectionManager.this.bleService = null;

                    if(EarphoneConnectionManager.this.listener != null) {
                        EarphoneConnectionManager.this.listener.onServiceUnbound(EarphoneConnectionManager.this);
                    }
                }
            }
        }
    };
    /**
     * Null until the first onConnected; the decode callbacks and the change methods write into it.
     */
    private FrameSet status;
    private ConnectionStateMachine stateMachine;

    /**
     * Shared by the read and changed callbacks so both produce the same message. The challenge
     * characteristic gives code 11 with the raw value, the auth characteristic gives a code chosen
     * from its frame type, and any other characteristic gives code 7. Nothing is sent when there
     * is no state machine.
     */
    private void handleCharacteristicChanged(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        DebugLog.logWithTag(logTag, "CharacteristicChanged: " + bluetoothGatt.getDevice().getName() + " / characteristicUUID: " + bluetoothGattCharacteristic.getUuid() + " / value: " + DebugFormatter.bytesToHex(bluetoothGattCharacteristic.getValue()));

        if(this.stateMachine != null) {
            Message2 create;
            if(bluetoothGattCharacteristic.getUuid().equals(CharacteristicUuids.challengeUuid)) {
                create = Message2.create(11, CharacteristicUuids.challengeUuid, bluetoothGattCharacteristic.getValue());
            } else if(bluetoothGattCharacteristic.getUuid().equals(CharacteristicUuids.earphoneAuthUuid)) {
                byte[] value = bluetoothGattCharacteristic.getValue();

                // Map the frame type to a state machine event; unknown types are ignored
                int readUint16 = Frame.readUint16(value);
                // Example: a value whose leading uint16 reads 32785 is sent as event 14; a value
                // reading 32771 matches none of the five types and returns without sending
                // anything.
                if(readUint16 == 32769) {
                    readUint16 = 17;
                } else if(readUint16 == 32770) {
                    readUint16 = 18;
                } else if(readUint16 == 32785) {
                    readUint16 = 14;
                } else if(readUint16 == 32786) {
                    readUint16 = 15;
                } else if(readUint16 == 32787) {
                    readUint16 = 16;
                } else {
                    return;
                }
                create = Message2.create(readUint16, bluetoothGattCharacteristic.getUuid(), value);
            } else {
                create = Message2.create(7, bluetoothGattCharacteristic.getUuid(), bluetoothGattCharacteristic.getValue());
            }
            this.stateMachine.sendMessage(create);
        }
    }

    /**
     * The state machine is built here with this object as its listener, so every request it makes
     * comes back to the methods below. The receiver is registered at once, before any service is
     * bound.
     */
    public EarphoneConnectionManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.stateMachine = new ConnectionStateMachine();
        this.stateMachine.setListener(this);

        this.context.registerReceiver(this.serviceReceiver, BleService.createIntentFilter());
    }

    public void bindService() {
        // Binding starts the service if it is not running.
        this.context.bindService(new Intent(this.context, BleService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * The autoConnect flag must be set before setTargetDevice sends message 0. The auth decision
     * in requestConfirmEarphoneAuthNeed reads it.
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        this.autoConnect = true;
        setTargetDevice(bluetoothDevice);
    }

    public void setPendingResponse(Counter counter) {
        this.pendingResponse = counter;
    }

    /**
     * Connects to the device stored by setTargetDevice; with no bound service the request is
     * dropped and no event comes back.
     */
    @Override
    public void requestConnectPeripheral(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "requestConnectPeripheral");
        if(this.bleService != null) {
            this.bleService.connect(this.device);
        }
    }

    /**
     * The state machine passes the characteristic first, but the service takes the service UUID
     * first, so the order is swapped here.
     */
    @Override
    public void readCharacteristic(ConnectionStateMachine connectionStateMachine, UUID characteristicUuid, UUID serviceUuid) {
        DebugLog.logWithTag(logTag, "requestReadCharacteristicUUID characteristicUUID: " + characteristicUuid + " / serviceUUID: " + serviceUuid);

        if(this.bleService != null) {
            this.bleService.requestReadCharacteristic(serviceUuid, characteristicUuid);
        }
    }

    @Override
    public void setNotify(ConnectionStateMachine connectionStateMachine, UUID characteristicUuid, UUID serviceUuid, boolean enable) {
        DebugLog.logWithTag(logTag, "requestNotifyCharacteristicUUID characteristicUUID: " + characteristicUuid + " / serviceUUID: " + serviceUuid + " / enable; " + enable);
        if(this.bleService != null) {
            this.bleService.requestNotificationEnable(serviceUuid, characteristicUuid, enable);
        }
    }

    @Override
    public void writeCharacteristic(ConnectionStateMachine connectionStateMachine, UUID characteristicUuid, UUID serviceUuid, byte[] value) {
        DebugLog.logWithTag(logTag, "requestWriteCharacteristicUUID characteristicUUID: " + characteristicUuid + " / serviceUUID: " + serviceUuid + " / value; " + DebugFormatter.bytesToHex(value));

        if(this.bleService != null) {
            this.bleService.requestWriteCharacteristic(serviceUuid, characteristicUuid, value);
        }
    }

    @Override
    public void onAuthKeyReceived(ConnectionStateMachine connectionStateMachine, byte[] authKey) {
        // Only stored here; it is used later by the auth decision and by the auth-done save.
        this.authKey = authKey;
    }

    @Override
    public void onConnected(BleService bleService, BluetoothGatt bluetoothGatt) {
        DebugLog.logWithTag(logTag, "DeviceConnected: "
                                    + bluetoothGatt.getDevice().getName() + " / isAuto: "
                                    + this.autoConnect);

        // A fresh FrameSet per connection keeps decoded values from a previous device out of the
        // new session.
        this.status = new FrameSet();
        if(this.stateMachine != null) {
            this.stateMachine.sendMessage(Message2.withCode(3));
        }
    }

    /**
     * Sends the same code 4 as onDisconnected, so the state machine handles a GATT error like a
     * disconnect.
     */
    @Override
    public void onError(BleService bleService, BluetoothGatt bluetoothGatt, int status) {
        DebugLog.logWithTag(logTag, "GattUnknownStatus: " + bluetoothGatt.getDevice().getName() + " / status: " + status);

        if(this.stateMachine != null) {
            this.stateMachine.sendMessage(Message2.withCode(4));
        }
    }

    @Override
    public void onCharacteristicRead(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        handleCharacteristicChanged(bleService, bluetoothGatt, bluetoothGattCharacteristic);
    }

    @Override
    public void onDescriptorRead(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor) {
    }

    @Override
    public void onDescriptorWrite(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor) {
        DebugLog.logWithTag(logTag, "DescriptorWrite: " + bluetoothGatt.getDevice().getName() + " / characteristicUUID: " + bluetoothGattDescriptor.getCharacteristic().getUuid());

        if(this.stateMachine != null) {
            // Sent with the owning characteristic's UUID, not the descriptor's, so the machine
            // matches the write by characteristic.
            this.stateMachine.sendMessage(Message2.create(9, bluetoothGattDescriptor.getCharacteristic().getUuid(), bluetoothGattDescriptor.getValue()));
        }
    }

    /**
     * Looks the device up by name, so it needs a device to be set; returns false while no service
     * is bound.
     */
    @Override
    public boolean isA2dpConnected(ConnectionStateMachine connectionStateMachine) {
        DebugLog.logWithTag(logTag, "isTargetA2dpConnected");

        if(this.bleService != null) {
            return this.bleService.isDeviceConnected(this.device.getName());
        }
        return false;
    }

    /**
     * Refuses only when a state machine exists and is not connected. The input is decoded into the
     * stored frame and that frame is encoded again, so the bytes written are the frame's encoding
     * of the decoded fields. True means the write was requested; with no bound service
     * writeCharacteristic does nothing and true is still returned.
     */
    public boolean changeSoundMode(byte[] soundMode) {
        DebugLog.logWithTag(logTag, "requestChangeSoundMode soundMode: " + DebugFormatter.bytesToHex(soundMode));
        if(this.stateMachine != null && !this.stateMachine.isConnected()) {
            return false;
        }

        status.single.decode(soundMode);
        writeCharacteristic(stateMachine,
                            CharacteristicUuids.soundModeUuid,
                            ServiceUuids.secondaryServiceUuid,
                            status.single.encode());
        return true;
    }

    public void setTargetDevice(BluetoothDevice bluetoothDevice) {
        // The device is stored before code 0 is sent, so requests the machine makes in response
        // use the new device.
        this.device = bluetoothDevice;
        if(this.stateMachine != null) {
            this.stateMachine.sendMessage(Message2.withCode(0));
        }
    }

    @Override
    public void requestDeviceDisconnect(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "requestDeviceDisconnect");

        if(this.bleService != null) {
            this.bleService.disconnect();
        }
    }

    /**
     * The flags frame is always updated from the value, but the listener only hears of it while
     * the machine reports connected, so values seen during setup are kept without being announced.
     */
    @Override
    public void onConnectionStatus(ConnectionStateMachine connectionStateMachine, byte[] value) {
        if(connectionStateMachine != null) {
            DebugLog.logWithTag(logTag, "onUpdateValueConnectionState");
            DebugLog.logWithTag(logTag, "value " + DebugFormatter.bytesToHex(value));

            this.status.flags.decode(value);
            if(connectionStateMachine.isConnected() && this.listener != null) {
                this.listener.onValueUpdated(this, this.status.flags);
            }
        }
    }

    @Override
    public void onDisconnected(BleService bleService, BluetoothGatt bluetoothGatt) {
        DebugLog.logWithTag(logTag, "DeviceDisconnected: " + bluetoothGatt.getDevice().getName());

        if(this.stateMachine != null) {
            this.stateMachine.sendMessage(Message2.withCode(4));
        }
    }

    @Override
    public void onCharacteristicWrite(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        DebugLog.logWithTag(logTag, "CharacteristicWrite: " + bluetoothGatt.getDevice().getName() + " / characteristicUUID: " + bluetoothGattCharacteristic.getUuid() + " / value: " + DebugFormatter.bytesToHex(bluetoothGattCharacteristic.getValue()));

        if(this.stateMachine != null) {
            // Code 8 carries the written value so the machine can tell which step of its write
            // sequence completed.
            this.stateMachine.sendMessage(Message2.create(8, bluetoothGattCharacteristic.getUuid(), bluetoothGattCharacteristic.getValue()));
        }
    }

    public boolean isServiceBound() {
        return this.bleService != null;
    }

    /**
     * Same guard and decode-then-encode pattern as changeSoundMode, using the status frame and the
     * find-earphone characteristic.
     */
    public boolean changeBeepTone(byte[] toneLevel) {
        DebugLog.logWithTag(logTag, "requestChangeBeepTone toneLevel: " + DebugFormatter.bytesToHex(toneLevel));
        if(this.stateMachine != null && !this.stateMachine.isConnected()) {
            return false;
        }

        status.status.decode(toneLevel);
        writeCharacteristic(this.stateMachine, CharacteristicUuids.findEarphoneUuid, ServiceUuids.secondaryServiceUuid, status.status.encode());
        return true;
    }

    @Override
    public void requestDiscoverService(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "requestDiscoverService");

        if(this.bleService != null) {
            this.bleService.discoverServices();
        }
    }

    @Override
    public void onBatteryLevel(ConnectionStateMachine connectionStateMachine, byte[] value) {
        if(connectionStateMachine != null) {
            DebugLog.logWithTag(logTag, "onUpdateValueBatteryLevel");
            DebugLog.logWithTag(logTag, "value " + DebugFormatter.bytesToHex(value));

            // Example: while connecting the pair frame is decoded but not reported; once connected
            // the next battery value reaches onValueUpdated with that frame.
            this.status.pair.decode(value);
            if(connectionStateMachine.isConnected() && this.listener != null) {
                this.listener.onValueUpdated(this, this.status.pair);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BleService bleService, BluetoothGatt bluetoothGatt) {
        DebugLog.logWithTag(logTag, "ServiceDiscovered: " + bluetoothGatt.getDevice().getName());

        if(this.stateMachine != null) {
            // Code 5 tells the machine discovery finished; it is the answer to
            // requestDiscoverService.
            this.stateMachine.sendMessage(Message2.withCode(5));
        }
    }

    @Override
    public void onCharacteristicChanged(BleService bleService, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        handleCharacteristicChanged(bleService, bluetoothGatt, bluetoothGattCharacteristic);
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    public void requestDisconnect() {
        if(this.stateMachine != null) {
            // Only asks the machine; the actual disconnect happens when the machine calls
            // requestDeviceDisconnect.
            this.stateMachine.sendMessage(Message2.withCode(1));
        }
    }

    /**
     * Picks one of three events and sends it back to the same machine. A held key that matches a
     * stored one gives 13; otherwise an auto-connect gives 1 and reports pending response 5 to the
     * listener; otherwise 12 is sent.
     */
    @Override
    public void requestConfirmEarphoneAuthNeed(ConnectionStateMachine connectionStateMachine, Message2 message) {
        int event;
        DebugLog.logWithTag(logTag, "requestConfirmEarphoneAuthNeed");
        if(connectionStateMachine != null) {
            // A stored auth key lets the earphone skip authentication
            boolean foundKey = false;
            // The loop runs even with a null key; Arrays.equals treats two nulls as equal, so the
            // null check below keeps a null key from ever counting as a match.
            for (byte[] nextAuthKey : PreferenceStore.getAuthKeys(this.context)) {
                if (Arrays.equals(this.authKey, nextAuthKey)) {
                    foundKey = true;
                    break;
                }
            }
            if (this.authKey != null && foundKey) {
                event = 13;
            } else if (this.autoConnect) {
                event = 1;
                if (this.listener != null) {
                    Counter pendingResponse = new Counter();
                    pendingResponse.count = 5;
                    this.listener.onPendingResponse(this, pendingResponse);
                }
            } else {
                event = 12;
            }
            connectionStateMachine.sendMessage(Message2.withCode(event));
        }
    }

    /**
     * Keeps the sound-mode frame current; changeSoundMode later re-encodes this same frame.
     */
    @Override
    public void onSoundMode(ConnectionStateMachine connectionStateMachine, byte[] value) {
        if(connectionStateMachine != null) {
            DebugLog.logWithTag(logTag, "onUpdateValueSoundMode");
            DebugLog.logWithTag(logTag, "value " + DebugFormatter.bytesToHex(value));

            this.status.single.decode(value);
            if(connectionStateMachine.isConnected() && this.listener != null) {
                this.listener.onValueUpdated(this, this.status.single);
            }
        }
    }

    /**
     * Unlike onStabilityState, this also drops the target device, so a new connect or
     * setTargetDevice is needed afterwards.
     */
    @Override
    public void onResetState(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "onResetState");
        if(this.bleService != null) {
            this.bleService.disconnect();
        }
        // The device is cleared after the disconnect request. isA2dpConnected and
        // onEarphoneAuthDoneState must not run until a device is set again.
        this.device = null;
        this.authKey = null;
        this.autoConnect = false;

        if(this.listener != null) {
            this.listener.onReset(this);
        }
    }

    @Override
    public void onFindEarphone(ConnectionStateMachine connectionStateMachine, byte[] value) {
        if(connectionStateMachine != null) {
            DebugLog.logWithTag(logTag, "onUpdateValueFindEarphone");
            DebugLog.logWithTag(logTag, "value " + DebugFormatter.bytesToHex(value));

            // The status frame is shared with changeBeepTone, so a reported value also becomes the
            // base for the next tone write.
            this.status.status.decode(value);

            if(connectionStateMachine.isConnected() && this.listener != null) {
                this.listener.onValueUpdated(this, this.status.status);
            }
        }
    }

    /**
     * Returns the live FrameSet the callbacks decode into, which is null before the first
     * connection.
     */
    public FrameSet getStatus() {
        return this.status;
    }

    /**
     * True when there is no state machine, so the change methods also proceed in that case.
     */
    public boolean isReady() {
        return this.stateMachine == null || this.stateMachine.isConnected();
    }

    public void cancelAuth() {
        DebugLog.logWithTag(logTag, "requestAuthCancel");
        if(this.stateMachine != null) {
            // Code 19 is handled by the machine, which reports back through onEarphoneAuthCancel.
            this.stateMachine.sendMessage(Message2.withCode(19));
        }
    }

    /**
     * Clears the key and the auto-connect flag but keeps the device, unlike the reset in
     * onResetState.
     */
    @Override
    public void onStabilityState(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "onStabilityState");
        this.authKey = null;
        this.autoConnect = false;

        if(this.listener != null) {
            this.listener.onStable(this);
        }
    }

    public void clearPendingResponse() {
        this.pendingResponse = null;
    }

    @Override
    public void onWaitAuthStart(ConnectionStateMachine connectionStateMachine, Message2 message) {
        if(this.listener != null) {
            this.listener.onEarphoneAuthStart(this);
        }
    }

    public Counter getPendingResponse() {
        return this.pendingResponse;
    }

    @Override
    public void onEarphoneAuthCancel(ConnectionStateMachine connectionStateMachine, Message2 message) {
        if(this.listener != null) {
            Counter counter = new Counter();
            // Cancellation is reported as pending response 6. The auto-connect path in
            // requestConfirmEarphoneAuthNeed uses 5.
            counter.count = 6;
            this.listener.onPendingResponse(this, counter);
        }
    }

    @Override
    public void onEarphoneAuthDoneState(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "onEarphoneAuthDoneState");

        // Needs both a non-null device and the key received earlier through onAuthKeyReceived. The
        // key is saved so that a later connection can match it in requestConfirmEarphoneAuthNeed.
        PreferenceStore.setConnectedDeviceName(this.context, this.device.getName());
        // Adds to the stored key list that requestConfirmEarphoneAuthNeed searches.
        PreferenceStore.addAuthKey(this.context, this.authKey);

        if(this.listener != null) {
            this.listener.onAuthDone(this);
        }
    }

    /**
     * False when no service is bound or no device is set, so the machine never queries the service
     * with a null device.
     */
    @Override
    public boolean isConnectedDevice(ConnectionStateMachine connectionStateMachine, Message2 message) {
        DebugLog.logWithTag(logTag, "isConnectedDevice");

        if(this.bleService != null && this.device != null) {
            return this.bleService.isConnectedDevice(this.device);
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast requires the in-process LocalBinder of BleService. The listener is set before
        // onServiceBound, so GATT callbacks reach this object as soon as the outer listener hears
        // the service is bound.
        this.bleService = ((BleService.LocalBinder) binder).getService();
        this.bleService.setListener(this);

        if(this.listener != null) {
            this.listener.onServiceBound(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Same teardown as the broadcast path: the listener is detached before the reference is
        // cleared and unbind is reported. Nothing is left to do when the broadcast came first.
        if(this.bleService == null) {
            return;
        }
        this.bleService.setListener(null);
        this.bleService = null;

        if(this.listener != null) {
            this.listener.onServiceUnbound(this);
        }
    }
}
