// Stand-in for the measurement service (obfuscated name com.google.android.gms.b.cq): one per process, with its Firebase wrapper g, AppMeasurement f, name checker i() and event logger h().
package com.google.android.gms.b;

import android.content.Context;

import com.google.android.gms.common.internal.c;
import com.google.android.gms.measurement.AppMeasurement;

public final class cq {
    private static cq instance;

    public final com.google.firebase.core.a g;
    public final AppMeasurement f;
    private final dg checker = new dg();
    private final EventLogger logger = new EventLogger();

    private cq() {
        f = new AppMeasurement(this);
        g = new com.google.firebase.core.a(this);
    }

    public static synchronized cq a(Context context) {
        c.a(context);
        if (instance == null) {
            instance = new cq();
        }
        return instance;
    }

    public dg i() {
        return checker;
    }

    public EventLogger h() {
        return logger;
    }
}
