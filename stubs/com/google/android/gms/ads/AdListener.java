// Stand-in for the mobile ads AdListener (com.google.android.gms.ads.AdListener): d() is the ad-click callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void d() {}
}
