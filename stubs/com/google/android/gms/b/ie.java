// Stand-in for the mobile ads client factory (obfuscated name com.google.android.gms.b.ie): b() the factory, a(Context) a settings manager.
package com.google.android.gms.b;

import android.content.Context;

public final class ie {
    public static ie b() {
        return new ie();
    }

    public MobileAdsSettingsManager a(Context context) {
        return new MobileAdsSettingsManager();
    }
}
