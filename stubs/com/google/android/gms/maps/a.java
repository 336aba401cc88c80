// Stand-in for Play services' CameraUpdate (obfuscated name com.google.android.gms.maps.a): field a is what the map delegate moves the camera to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class a {
    public final CameraPosition a;

    a(CameraPosition position) {
        a = position;
    }
}
