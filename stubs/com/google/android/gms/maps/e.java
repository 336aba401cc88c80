// Stand-in for Play services' OnMapReadyCallback (obfuscated name com.google.android.gms.maps.e).
package com.google.android.gms.maps;

public interface e {
    void a(c map);
}
