package net.garvilia.app.gpscheater;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

// Robolectric's SDK 35 refuses GPS status listeners for any API above 30; a device running this app (target 25) takes them.
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> listeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener l) {
        listeners.add(l);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener l) {
        listeners.remove(l);
    }
}
