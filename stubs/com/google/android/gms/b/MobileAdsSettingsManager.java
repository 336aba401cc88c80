// Stand-in for the mobile ads IMobileAdsSettingManager (reached as com.google.android.gms.b.iz.b): logs start-up.
package com.google.android.gms.b;

import android.os.RemoteException;
import android.util.Log;

public final class MobileAdsSettingsManager {
    // initialise
    public void b() throws RemoteException {
        Log.i("Ads", "Mobile ads initialized (stand-in: no ads are loaded)");
    }

    // set the application id
    public void a(String appId) throws RemoteException {}
}
