// Stand-in for Play services' MarkerOptions (obfuscated name com.google.android.gms.maps.model.g).
package com.google.android.gms.maps.model;

public final class g {
    public LatLng position;

    public g a(LatLng latLng) {
        position = latLng;
        return this;
    }
}
