// Stand-in for the mobile ads IMobileAdsSettingManager (reached as com.google.android.gms.b.iz.b): records start-up and the app id.
package com.google.android.gms.b;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public final class MobileAdsSettingsManager {
    public final Context context;
    public boolean initialized;
    public String applicationId;

    MobileAdsSettingsManager(Context context) {
        this.context = context;
    }

    // initialise
    public void b() throws RemoteException {
        initialized = true;
        Log.i("Ads", "Mobile ads initialized (stand-in: no ads are loaded)");
    }

    // set the application id
    public void a(String appId) throws RemoteException {
        applicationId = appId;
    }
}
