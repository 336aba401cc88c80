// Stand-in for the mobile ads client factory (obfuscated name com.google.android.gms.b.ie): b() the factory, a(Context) a settings manager.
package com.google.android.gms.b;

import android.content.Context;

import com.google.android.gms.common.internal.c;

public final class ie {
    private static final ie INSTANCE = new ie();

    private ie() {}

    public static ie b() {
        return INSTANCE;
    }

    public MobileAdsSettingsManager a(Context context) {
        return new MobileAdsSettingsManager(c.a(context));
    }
}
