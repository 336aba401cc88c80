// Stand-in for Play services' Preconditions (obfuscated name com.google.android.gms.common.internal.c).
package com.google.android.gms.common.internal;

import android.os.Looper;

public final class c {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static void b(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
