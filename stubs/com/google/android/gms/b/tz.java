// Stand-in for the mobile ads logger (obfuscated name com.google.android.gms.b.tz).
package com.google.android.gms.b;

import android.util.Log;

public final class tz {
    public static void c(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
