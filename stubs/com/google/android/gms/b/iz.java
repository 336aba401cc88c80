// Stand-in for the mobile ads MobileAds singleton (obfuscated name com.google.android.gms.b.iz): lock a, instance a(), settings manager b.
package com.google.android.gms.b;

public final class iz {
    public static final Object a = new Object();
    private static iz instance;

    public MobileAdsSettingsManager b;

    public static iz a() {
        synchronized (a) {
            if (instance == null) {
                instance = new iz();
            }
            return instance;
        }
    }
}
