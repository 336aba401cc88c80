// Stand-in for Play services' RuntimeRemoteException (obfuscated name com.google.android.gms.maps.model.k).
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class k extends RuntimeException {
    public k(RemoteException cause) {
        super(cause);
    }
}
