// Stand-in for GoogleMap's click-listener wrapper (obfuscated name com.google.android.gms.maps.c$1): hands the map delegate's clicks to a c.a.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class c$1 {
    private final c.a a;

    public c$1(c.a listener) {
        a = listener;
    }

    public void a(LatLng point) {
        a.a(point);
    }
}
