/*
 * Turns protocol values into readable text for logging: hex strings for integers and byte arrays,
 * and names for message event codes and state numbers. Every method is static and keeps no state.
 * The two name lookups are plain if-chains in which only the listed values get a name; anything
 * else falls through to an "unknown" string instead of throwing.
 */
package com.renvetro.headphonesmanager;

import com.renvetro.headphonesmanager.model.command.Message2;

public class DebugFormatter {

    /**
     * Pads with zeros to at least two uppercase hex digits: 10 gives "0A", 255 gives "FF" and 4096
     * gives "1000". A negative int prints in its full two's-complement form ("FFFFFFFF" for -1),
     * so byte values are masked to 0–255 before they reach here.
     */
    public static String toHexString(int value) {
        return String.format("%02X", value);
    }

    /**
     * Reads the message's code field, and returns the string "null" for a null message instead of
     * throwing. Codes 0 to 19 and 240–241 are named; any other code keeps its number in the text,
     * e.g. 20 gives "unknown code:20".
     */
    public static String getEventName(Message2 message) {
        if (message == null) {
            return "null";
        }
        int eventCode = message.code;
        if (eventCode == 0) {
            return "ConnectRequest";
        } else if (eventCode == 1) {
            return "DisconnectRequest";
        } else if (eventCode == 2) {
            return "ExecuteTimeout";
        } else if (eventCode == 3) {
            return "ConnectDone";
        } else if (eventCode == 4) {
            return "DisconnectDone";
        } else if (eventCode == 5) {
            return "DiscoverServiceDone";
        } else if (eventCode == 6) {
            return "DiscoverCharacteristicsDone";
        } else if (eventCode == 7) {
            return "CharacteristicsReadDone";
        } else if (eventCode == 8) {
            return "CharacteristicsWriteDone";
        } else if (eventCode == 9) {
            return "DescriptorWriteDone";
        } else if (eventCode == 10) {
            return "BondDone";
        } else if (eventCode == 11) {
            return "ChallengeAuthKeywordNotify";
        } else if (eventCode == 12) {
            return "AuthRequest";
        } else if (eventCode == 13) {
            return "AuthAvoid";
        } else if (eventCode == 14) {
            return "AuthGranted";
        } else if (eventCode == 15) {
            return "AuthDenied";
        } else if (eventCode == 16) {
            return "AuthTimeout";
        } else if (eventCode == 17) {
            return "AuthStartSuccessNotify";
        } else if (eventCode == 18) {
            return "AuthStartFailureNotify";
        } else if (eventCode == 19) {
            return "AuthCancel";
        } else if (eventCode == 240) {
            return "StateInternal";
        } else if (eventCode == 241) {
            return "StateExternal";
        }
        return "unknown code:" + eventCode;
    }

    /**
     * Puts a space before every byte, so the result starts with a space: {0x0A, (byte) 0xFF} gives
     * " 0A FF". An empty array gives "", and a null array throws at bytes.length.
     */
    public static String bytesToHex(byte[] bytes) {
        String str = "";
        for (int i = 0; i < bytes.length; ++i) {
            // The mask turns a signed byte such as -1 into 255, so it prints as "FF" and not
            // "FFFFFFFF".
            str += " " + DebugFormatter.toHexString(bytes[i] & 0xFF);
        }
        return str;
    }

    /**
     * Named states sit in four blocks that start at 0, 256, 512 and 768 (0x000, 0x100, 0x200,
     * 0x300). Unlike getEventName, an unlisted value returns plain "unknown" without its number.
     */
    public static String getStateName(int state) {
        if (state == 0) {
            return "ConnectWait";
        } else if (state == 1) {
            return "ConnectProgress";
        } else if (state == 2) {
            return "ConnectDone";
        } else if (state == 3) {
            return "CommandWait";
        } else if (state == 4) {
            return "DisconnectPrepare";
        } else if (state == 5) {
            return "DisconnectProgress";
        } else if (state == 6) {
            return "DisconnectDone";
        } else if (state == 256) {
            return "ChallengeAuthPrepare";
        } else if (state == 257) {
            return "ChallengeAuthProgress";
        } else if (state == 258) {
            return "ChallengeAuthGranted";
        } else if (state == 259) {
            return "ChallengeAuthDenied";
        } else if (state == 260) {
            return "ChallengeAuthDone";
        } else if (state == 512) {
            return "EarphoneAuthPrepare";
        } else if (state == 513) {
            return "EarphoneAuthConfirm";
        } else if (state == 514) {
            return "EarphoneAuthPending";
        } else if (state == 515) {
            return "EarphoneAuthProgress";
        } else if (state == 516) {
            return "EarphoneAuthGranted";
        } else if (state == 517) {
            return "EarphoneAuthDenied";
        } else if (state == 518) {
            return "EarphoneAuthTimeout";
        } else if (state == 519) {
            return "EarphoneAuthSkip";
        } else if (state == 520) {
            return "HeadsetConnectionConfirm";
        } else if (state == 521) {
            return "EarphoneAuthDone";
        } else if (state == 522) {
            return "EarphoneAuthCancel";
        } else if (state == 768) {
            return "EarphoneConnectionUpdate";
        } else if (state == 769) {
            return "BatteryInfoUpdate";
        } else if (state == 770) {
            return "SoundModeInfoUpdate";
        } else if (state == 771) {
            return "FindEarphoneUpdate";
        } else if (state == 772) {
            return "InfoNotifyEnable";
        }
        return "unknown";
    }

}
