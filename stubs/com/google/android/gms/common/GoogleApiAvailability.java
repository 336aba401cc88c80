// Stand-in for Play services' GoogleApiAvailability (also reached by MapFragment under its obfuscated name com.google.android.gms.common.c): the stand-in map is always available.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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

    // The intent that resolves the status: none for success, otherwise the Play services store page.
    public Intent a(Context context, int status, String trackingSource) {
        if (status < 1 || status > 3) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"))
                .setPackage("com.android.vending");
    }

    // The licence text ships in the Play services package, which is not on this device: none.
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
