/*
 * Maps a Bluetooth device to a device-type name string and holds the fixed protocol constants: two
 * 16-byte arrays and the GATT UUIDs for services, characteristics and the notification descriptor.
 * The UUIDs are grouped in nested interfaces, so their fields are implicitly public static final
 * constants.
 */
package com.renvetro.headphonesmanager.model.protocol;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class DeviceProfile {
  /**
   * Returns a qualified type name as a plain String, not an enum value, so callers must compare or
   * resolve the text themselves.
   */
  public static String deviceTypeOf(final BluetoothDevice device) {
    // A null device, a null name or a name of at most two characters gives UNKNOWN. Any longer
    // name that is not one of the two models gives ET; for example, "lc50a" matches LC
    // case-insensitively.
    if ((device != null) && (device.getName() != null) && (device.getName().length() > 2)) {
      final String name = device.getName();
      if (name.equalsIgnoreCase("LC50A")) return "com.renvetro.headphonesmanager.model.control.DeviceType.LC";
      if (name.equalsIgnoreCase("XC70A")) return "com.renvetro.headphonesmanager.model.control.DeviceType.XC";
      return "com.renvetro.headphonesmanager.model.control.DeviceType.ET";
    }
    return "com.renvetro.headphonesmanager.model.control.DeviceType.UNKNOWN";
  }

  /**
   * Sixteen bytes; idData below has the same length.
   */
  public static final byte[] keyData = {
      'P', 'L', 'A', 'C',
      'E', 'H', 'O', 'L',
      'D', 'E', 'R', '_',
      'K', 'E', 'Y', '_'};

  public static final byte[] idData = {
      'H', 'e', 'a', 'd',
      'p', 'h', 'o', 'n',
      'e', 's', 'M', 'a',
      'n', '.', '1', '7'
  };

  /**
   * All custom UUIDs here share the suffix -9843-11e7-abc4-cec278b6b50a and differ only in the
   * first group.
   */
  public interface GattUuids {

    interface CharacteristicUuids {
      UUID challengeUuid = UUID.fromString("191c5a7e-9843-11e7-abc4-cec278b6b50a");
      UUID earphoneAuthUuid = UUID.fromString("191c5bd2-9843-11e7-abc4-cec278b6b50a");
      UUID authKeyUuid = UUID.fromString("191c5d1c-9843-11e7-abc4-cec278b6b50a");
      UUID authCommandUuid = UUID.fromString("191c5e7a-9843-11e7-abc4-cec278b6b50a");

      UUID connectionStatusUuid = UUID.fromString("191c4b1a-9843-11e7-abc4-cec278b6b50a");
      UUID batteryLevelUuid = UUID.fromString("191c4d04-9843-11e7-abc4-cec278b6b50a");
      UUID soundModeUuid = UUID.fromString("191c4f0c-9843-11e7-abc4-cec278b6b50a");
      UUID findEarphoneUuid = UUID.fromString("191c50e2-9843-11e7-abc4-cec278b6b50a");
    }

    interface ServiceUuids {
      UUID primaryServiceUuid = UUID.fromString("191c58f8-9843-11e7-abc4-cec278b6b50a");
      UUID secondaryServiceUuid = UUID.fromString("191c4714-9843-11e7-abc4-cec278b6b50a");
    }

    interface DescriptorUuids {
      /**
       * UUID.fromString pads the short first group, so this parses to
       * 00002902-0000-1000-8000-00805f9b34fb, the standard Bluetooth client configuration
       * descriptor used to switch notifications on.
       */
      UUID clientConfigUuid = UUID.fromString("2902-0000-1000-8000-00805f9b34fb");
    }
  }

}
