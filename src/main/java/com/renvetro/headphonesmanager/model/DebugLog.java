/*
 * Collects timestamped log lines in one growing in-memory buffer owned by a lazily created
 * singleton, and hands each input back unchanged so a call can wrap a value.
 */
package com.renvetro.headphonesmanager.model;

import android.text.TextUtils;

import java.util.Calendar;

public class DebugLog {
    private StringBuilder buffer;
    private static DebugLog instance;

    public static DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public static String log(String str) {
        DebugLog instance = getInstance();
        if (instance.buffer == null) {
            instance.buffer = new StringBuilder();
        }
        // Null or empty input appends nothing and no timestamp, but is still returned to the
        // caller.
        if (!TextUtils.isEmpty(str)) {
            instance.buffer.append(Calendar.getInstance().getTime() + " " + str);
            instance.buffer.append("\n");
        }
        return str;
    }

    // The tag is not written to the buffer
    public static String logWithTag(String tag, String message) {
        return log(message);
    }
}
