// Stand-in for Play services' maps CameraPosition (com.google.android.gms.maps.model.CameraPosition) and its Builder (obfuscated name CameraPosition.a).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class a {
        public LatLng a;  // target
        public float b;   // zoom
        public float c;   // tilt (ignored)
        public float d;   // bearing (ignored)

        public CameraPosition a() {
            return new CameraPosition(a, b);
        }
    }
}
