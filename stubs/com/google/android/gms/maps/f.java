// Stand-in for Play services' UiSettings (obfuscated name com.google.android.gms.maps.f): field a holds the settings.
package com.google.android.gms.maps;

public final class f {
    public final UiSettingsDelegate a = new UiSettingsDelegate();
}
