// Stand-in for Play services' maps LatLng (com.google.android.gms.maps.model.LatLng): latitude b clamped to ±90, longitude c wrapped into [-180, 180).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double b;  // latitude
    public final double c;  // longitude

    public LatLng(double latitude, double longitude) {
        b = Math.max(-90.0, Math.min(90.0, latitude));
        c = (-180.0 <= longitude && longitude < 180.0) ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
