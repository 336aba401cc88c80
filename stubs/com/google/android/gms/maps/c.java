// Stand-in for Play services' GoogleMap (obfuscated name com.google.android.gms.maps.c): markers, camera and UI settings of the stand-in MapView.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.g;

// No anonymous classes here: javac would name one c$1, which is the top-level click wrapper.
public final class c {
    public final GoogleMapDelegate a;
    private final f b = new f();

    public c(GoogleMapDelegate delegate) {
        a = delegate;
    }

    public interface a {
        void a(com.google.android.gms.maps.model.LatLng point);
    }

    public com.google.android.gms.maps.model.f a(g options) {
        return a.add(options.position);
    }

    public f b() {
        return b;
    }

    public CameraPosition a() {
        return a.camera;
    }
}
