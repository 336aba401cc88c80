// Stand-in for the create action of Play services' DeferredLifecycleHelper (obfuscated name com.google.android.gms.a.b$2).
package com.google.android.gms.a;

import android.os.Bundle;

public final class b$2 implements c {
    private final b<?> d;
    private final Bundle e;

    public b$2(b<?> helper, Bundle savedInstanceState) {
        d = helper;
        e = savedInstanceState;
    }

    @Override
    public int a() {
        return 1;
    }

    @Override
    public void b() {
        d.a.a(e);
    }
}
