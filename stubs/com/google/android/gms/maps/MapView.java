// Stand-in for Play services' MapView (com.google.android.gms.maps.MapView): draws no tiles, only a plain area with the markers as dots, and turns a tap into the LatLng under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.f;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    public final b a = new b();
    private final GoogleMapDelegate map = new GoogleMapDelegate(this);
    private final c googleMap = new c(map);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tapX = -1.0f;
    private float tapY = -1.0f;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        markerPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        float radius = 6.0f * getResources().getDisplayMetrics().density;
        for (f marker : map.markers) {
            float[] p = map.toScreen(marker.position);
            canvas.drawCircle(p[0], p[1], radius, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
            performClick();
        }
        return true;
    }

    // A click without a touch point (e.g. accessibility) taps the centre.
    @Override
    public boolean performClick() {
        super.performClick();
        float x = tapX >= 0.0f ? tapX : getWidth() / 2.0f;
        float y = tapY >= 0.0f ? tapY : getHeight() / 2.0f;
        tapX = -1.0f;
        tapY = -1.0f;
        map.click(x, y);
        return true;
    }

    // The map view's lifecycle helper: e holds the ready callbacks waiting for the delegate.
    public final class b extends com.google.android.gms.a.b<Delegate> {
        public final List<e> e = new ArrayList<>();

        @Override
        protected Delegate c() {
            Delegate delegate = new Delegate();
            for (e callback : e) {
                delegate.a(callback);
            }
            e.clear();
            return delegate;
        }
    }

    // The map view's delegate: hands out the GoogleMap and follows the lifecycle.
    public final class Delegate implements com.google.android.gms.a.a {
        public void a(e callback) {
            callback.a(googleMap);
        }

        // Nothing to restore, load, pause or free: the stand-in has no tiles, location or threads.
        @Override
        public void a(Bundle savedInstanceState) {}

        @Override
        public void a() {}

        @Override
        public void b() {}

        @Override
        public void d() {}

        @Override
        public void c() {}
    }
}
