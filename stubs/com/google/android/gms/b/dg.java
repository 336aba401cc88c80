// Stand-in for the measurement utils (obfuscated name com.google.android.gms.b.dg): event name checks, name cutting and error reports.
package com.google.android.gms.b;

import android.util.Log;

public final class dg {
    public static final int ERROR_INVALID_NAME = 2;
    public static final int ERROR_NAME_TOO_LONG = 3;

    // 0 for a valid event name (a letter, then letters, digits or underscores, at most bt.y() chars), otherwise an error code.
    public int b(String name) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return ERROR_INVALID_NAME;
        }
        return name.length() > bt.y() ? ERROR_NAME_TOO_LONG : 0;
    }

    // Records a rejected event: error code, parameter name, (cut) value and its full length.
    public void a(int error, String param, String value, int length) {
        Log.w("FA", "Event rejected: error " + error + ", " + param + "=" + value + " (length " + length + ")");
    }

    // Cuts s to max characters, appending "..." when mark is set.
    public static String a(String s, int max, boolean mark) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return mark ? s.substring(0, max) + "..." : s.substring(0, max);
    }
}
