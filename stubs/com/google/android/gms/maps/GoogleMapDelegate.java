// Stand-in for Play services' IGoogleMapDelegate (reached as com.google.android.gms.maps.c.a): camera, markers and click listener of the stand-in MapView, with a Web-Mercator projection over the view.
package com.google.android.gms.maps;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.f;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMapDelegate {
    public CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f);
    public final List<f> markers = new ArrayList<>();
    private c$1 clickListener;
    private final View view;

    public GoogleMapDelegate(View view) {
        this.view = view;
    }

    // Moves the camera.
    public void b(CameraPosition position) throws RemoteException {
        camera = position;
        view.invalidate();
    }

    // Moves the camera (animated on a device; the stand-in jumps).
    public void a(CameraPosition position) throws RemoteException {
        b(position);
    }

    // The my-location layer: the stand-in has no location source.
    public void c(boolean enabled) throws RemoteException {}

    public void a(c$1 listener) throws RemoteException {
        clickListener = listener;
    }

    f add(LatLng position) {
        f marker = new f(this, position);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void remove(f marker) {
        markers.remove(marker);
        view.invalidate();
    }

    // Width of the whole world in pixels at the camera's zoom (256 dp at zoom 0). Tilt and bearing are ignored.
    private double worldSize() {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, camera.zoom);
    }

    private static double mercatorX(LatLng p) {
        return (p.c + 180.0) / 360.0;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.b))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    // The view point {x, y} where p is drawn.
    public float[] toScreen(LatLng p) {
        double w = worldSize();
        return new float[] {
            (float) ((mercatorX(p) - mercatorX(camera.target)) * w + view.getWidth() / 2.0),
            (float) ((mercatorY(p) - mercatorY(camera.target)) * w + view.getHeight() / 2.0)};
    }

    // The LatLng under the view point (x, y).
    private LatLng fromScreen(float x, float y) {
        double w = worldSize();
        double mx = mercatorX(camera.target) + (x - view.getWidth() / 2.0) / w;
        double my = mercatorY(camera.target) + (y - view.getHeight() / 2.0) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my))));
        return new LatLng(lat, mx * 360.0 - 180.0);
    }

    // A tap at view point (x, y): the click listener gets the LatLng under it.
    void click(float x, float y) {
        if (clickListener != null) {
            clickListener.a(fromScreen(x, y));
        }
    }
}
