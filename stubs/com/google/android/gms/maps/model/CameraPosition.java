// Stand-in for Play services' maps CameraPosition (com.google.android.gms.maps.model.CameraPosition) and its Builder (obfuscated name CameraPosition.a).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class a {
        public LatLng a;  // target
        public float b;   // zoom
        public float c;   // tilt
        public float d;   // bearing

        public CameraPosition a() {
            return new CameraPosition(a, b, c, d);
        }
    }
}
