// Stand-in for Play services' Marker (obfuscated name com.google.android.gms.maps.model.f): a point drawn by the stand-in MapView; a() removes it.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMapDelegate;

public final class f {
    public final LatLng position;
    private final GoogleMapDelegate owner;

    public f(GoogleMapDelegate owner, LatLng position) {
        this.owner = owner;
        this.position = position;
    }

    public void a() {
        owner.remove(this);
    }
}
