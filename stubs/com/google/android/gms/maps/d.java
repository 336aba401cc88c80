// Stand-in for Play services' MapsInitializer (obfuscated name com.google.android.gms.maps.d): nothing to load for the stand-in map, so it only checks the context.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.internal.c;

public final class d {
    // Returns the status code, 0 (success).
    public static int a(Context context) {
        c.a(context);
        return 0;
    }
}
