// Stand-in for the measurement AppMeasurement (com.google.android.gms.measurement.AppMeasurement): field a is the measurement service.
package com.google.android.gms.measurement;

import com.google.android.gms.b.cq;

public final class AppMeasurement {
    public final cq a;

    public AppMeasurement(cq service) {
        a = service;
    }
}
