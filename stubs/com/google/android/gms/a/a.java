// Stand-in for Play services' LifecycleDelegate (obfuscated name com.google.android.gms.a.a): what the lifecycle helper b forwards to.
package com.google.android.gms.a;

import android.os.Bundle;

public interface a {
    void a(Bundle savedInstanceState);  // create

    void a();                           // resume

    void b();                           // pause

    void c();                           // destroy

    void d();                           // low memory
}
