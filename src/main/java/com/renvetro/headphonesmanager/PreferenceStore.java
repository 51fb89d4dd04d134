/*
 * Keeps app settings in the default SharedPreferences: two agreement flags, the name of the last
 * connected device, and a set of authentication keys. The keys are byte arrays held as Base64
 * strings in a string set, so addAuthKey reads the whole set, appends one key and writes the set
 * back. Every write uses apply(), which updates the in-memory values at once and saves to disk in
 * the background.
 */
package com.renvetro.headphonesmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {

    // ライセンス同意済み
    private static final String DEFAULT_ACKNOWLEDGED_LICENSE = "IsAgreedLicense";

    // 接続機器認証鍵
    private static final String CONNECTED_DEVICE_AUTH_KEYS = "ConnectedDeviceAuthKeys";

    // 接続機器名
    private static final String CONNECTED_DEVICE_NAME = "ConnectedDeviceName";

    // 機器検出同意済み
    private static final String DEFAULT_ACKNOWLEDGED_FIND_DEVICE = "IsAgreedFindDevice";

    /**
     * Returns false until setLicenseAgreed has stored a value; isFindDeviceAgreed behaves the same
     * for its own flag.
     */
    public static boolean isLicenseAgreed(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(DEFAULT_ACKNOWLEDGED_LICENSE, false);
    }

    public static void setLicenseAgreed(Context context, boolean agreed) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DEFAULT_ACKNOWLEDGED_LICENSE, agreed);
        editor.apply();
    }

    public static boolean isFindDeviceAgreed(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(DEFAULT_ACKNOWLEDGED_FIND_DEVICE, false);
    }

    public static void setFindDeviceAgreed(Context context, boolean agreed) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DEFAULT_ACKNOWLEDGED_FIND_DEVICE, agreed);
        editor.apply();
    }

    /**
     * A null or empty name is ignored, so the name stored earlier stays in place.
     */
    public static void setConnectedDeviceName(Context context, String deviceName) {
        if (! TextUtils.isEmpty(deviceName)) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CONNECTED_DEVICE_NAME, deviceName);
            editor.apply();
        }
    }

    public static String getConnectedDeviceName(Context context) {
        // 接続機器の名前
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no name has ever been stored.
        String name = preferences.getString(CONNECTED_DEVICE_NAME, null);
        return name;
    }

    /**
     * An empty list returns without writing, so any keys already stored stay as they are. Null
     * entries are skipped. Two arrays with the same bytes encode to the same string and become one
     * entry in the set.
     */
    public static void setAuthKeys(Context context, ArrayList<byte[]> authKeys) {
        if (authKeys.size() > 0) {
            // 認証キーをSharedpreferenceに保持
            HashSet<String> keys = new HashSet<String>();
            for (byte[] bytes : authKeys) {
                if (bytes != null) {
                    keys.add(Base64.encodeToString(bytes, Base64.DEFAULT));
                }
            }
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(CONNECTED_DEVICE_AUTH_KEYS, keys);
            editor.apply();
        }
    }

    /**
     * Works on the whole stored list. A key whose bytes are already stored leaves the set
     * unchanged, and a null key is dropped by setAuthKeys.
     */
    public static void addAuthKey(Context context, byte[] key) {
        ArrayList<byte[]> authKeys = getAuthKeys(context);
        authKeys.add(key);
        PreferenceStore.setAuthKeys(context, authKeys);
    }

    public static ArrayList<byte[]> getAuthKeys(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty default makes a first run return an empty list. The result follows the set's
        // iteration order, which is not defined.
        Set<String> sets = preferences.getStringSet(CONNECTED_DEVICE_AUTH_KEYS, new HashSet<String>());
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        for (String data : sets) {
            // Both sides use Base64.DEFAULT; the encoder adds line breaks and the decoder accepts
            // them.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            result.add(bytes);
        }
        return result;
    }

}
