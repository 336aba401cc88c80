// Stand-in for Play services' CameraUpdateFactory (obfuscated name com.google.android.gms.maps.b).
package com.google.android.gms.maps;

import com.google.android.gms.common.internal.c;
import com.google.android.gms.maps.model.CameraPosition;

public final class b {
    public static a a(CameraPosition position) {
        return new a(c.a(position));
    }
}
