// Stand-in for the deferred action of Play services' DeferredLifecycleHelper (held in com.google.android.gms.a.b's queue).
package com.google.android.gms.a;

public interface c {
    int a();   // the lifecycle state this action brings the delegate to (1 created, 5 resumed)

    void b();  // runs the action on the helper's delegate
}
