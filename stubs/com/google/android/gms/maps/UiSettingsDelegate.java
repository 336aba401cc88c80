// Stand-in for Play services' IUiSettingsDelegate (reached as com.google.android.gms.maps.f.a): takes the two UI settings the app turns on; the stand-in map draws no controls.
package com.google.android.gms.maps;

import android.os.RemoteException;

public final class UiSettingsDelegate {
    public void c(boolean enabled) throws RemoteException {}

    public void a(boolean enabled) throws RemoteException {}
}
