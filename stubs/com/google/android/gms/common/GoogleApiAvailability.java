// Stand-in for Play services' GoogleApiAvailability (reached by MapFragment through a() and by LegalFragment through getInstance()): the stand-in map is always available.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static GoogleApiAvailability a() {
        return INSTANCE;
    }

    // Status for the context: 0 (success), since the stand-in services are built in.
    public int a(Context context) {
        com.google.android.gms.common.internal.c.a(context);
        return 0;
    }

    // The intent that resolves the status: none, the status is always success.
    public Intent a(Context context, int status, String trackingSource) {
        return null;
    }

    // The licence text ships in the Play services package, which is not on this device: none.
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
