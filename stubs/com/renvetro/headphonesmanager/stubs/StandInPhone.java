/*
 * Stand-in for the phone that hosts the app under Robolectric: the part Android itself plays. It
 * grants the install-time Bluetooth permissions, switches Bluetooth on or off, keeps the A2DP
 * profile that lists the headsets the phone plays to, binds BleService as the system would, and
 * launches FragmentChangeActivity. It is not part of the app; the README names it.
 */
package com.renvetro.headphonesmanager.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.model.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StandInPhone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter =
            ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    final A2dpProfile a2dp = new A2dpProfile();
    /** The BleService the system created for the app, once launched. */
    public BleService service;

    public StandInPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** The user allows the runtime permissions the device list asks for. */
    public void grantRuntimePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Switches Bluetooth and sends the state broadcast as the system does. */
    public void setBluetoothOn(boolean on) {
        shadowOf(adapter).setEnabled(on);
        // Only one broadcast with EXTRA_STATE is sent. Android first broadcasts STATE_TURNING_ON
        // or STATE_TURNING_OFF and adds EXTRA_PREVIOUS_STATE to each broadcast.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        settle();
    }

    /** Starts the app from the launcher: the service becomes bindable, the activity is shown. */
    public ActivityController<FragmentChangeActivity> launch() {
        // Here the service is created and its onBind called before the activity exists. On Android
        // a bound service is created, and onBind called, only when the first bindService call
        // arrives.
        service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), service.onBind(new Intent(app, BleService.class)));
        ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        controller.windowFocusChanged(true);
        settle();
        return controller;
    }

    /** Runs the main looper and the state machine's thread until nothing is left to do. */
    public void settle() {
        for (int i = 0; i < 50; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Lets time pass on every looper, then settles. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The headsets the phone plays audio to, as the A2DP profile proxy reports them. */
    static class A2dpProfile implements BluetoothProfile {
        final List<BluetoothDevice> connected = new ArrayList<>();

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            List<BluetoothDevice> result = new ArrayList<>();
            for (int state : states) {
                if (state == STATE_CONNECTED) result.addAll(connected);
            }
            return result;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(IBinder service) { }

        @Override
        public void onServiceDisconnected() { }

        @Override
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }
}
