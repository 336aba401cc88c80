// Stand-in for the resume action of Play services' DeferredLifecycleHelper (obfuscated name com.google.android.gms.a.b$4).
package com.google.android.gms.a;

public final class b$4 implements c {
    private final b<?> d;

    public b$4(b<?> helper) {
        d = helper;
    }

    @Override
    public int a() {
        return 5;
    }

    @Override
    public void b() {
        d.a.a();
    }
}
