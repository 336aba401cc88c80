// Stand-in for Play services' IUiSettingsDelegate (reached as com.google.android.gms.maps.f.a): records the two UI settings the app turns on; the stand-in map draws no controls.
package com.google.android.gms.maps;

import android.os.RemoteException;

public final class UiSettingsDelegate {
    // Named after their setters: the callers do not say which control each one is.
    public boolean cEnabled;
    public boolean aEnabled;

    public void c(boolean enabled) throws RemoteException {
        cEnabled = enabled;
    }

    public void a(boolean enabled) throws RemoteException {
        aEnabled = enabled;
    }
}
