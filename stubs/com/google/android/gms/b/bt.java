// Stand-in for the measurement config (obfuscated name com.google.android.gms.b.bt): limits used when logging events.
package com.google.android.gms.b;

public final class bt {
    // Called before logging: the stand-in has no flags to load.
    public static void R() {}

    // Longest event name.
    public static int y() {
        return 40;
    }
}
