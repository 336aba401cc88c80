// Stand-in for Play services' ConnectionErrorMessages (obfuscated name com.google.android.gms.common.internal.q): message and button title for a status.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class q {
    private q() {}

    public static String c(Context context, int status) {
        switch (status) {
            case 0: return "Google Play services is available.";
            case 1: return "This app won't run without Google Play services, which are missing from your device.";
            case 2: return "This app won't run unless you update Google Play services.";
            case 3: return "This app won't run unless you enable Google Play services.";
            default: return "There is an issue with Google Play services (status " + status + ").";
        }
    }

    public static String e(Context context, int status) {
        switch (status) {
            case 1: return "Install Google Play services";
            case 2: return "Update Google Play services";
            case 3: return "Enable Google Play services";
            default: return "OK";
        }
    }
}
