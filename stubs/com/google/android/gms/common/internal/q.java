// Stand-in for Play services' ConnectionErrorMessages (obfuscated name com.google.android.gms.common.internal.q): message and button title for a status.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class q {
    public static String c(Context context, int status) {
        return "Google Play services status " + status + ".";
    }

    public static String e(Context context, int status) {
        return "OK";
    }
}
