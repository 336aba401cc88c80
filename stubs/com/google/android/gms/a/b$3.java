// Stand-in for the "resolve" button listener of Play services' DeferredLifecycleHelper (obfuscated name com.google.android.gms.a.b$3): starts the resolution intent.
package com.google.android.gms.a;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class b$3 implements View.OnClickListener {
    private final Context a;
    private final Intent b;

    public b$3(Context context, Intent intent) {
        a = context;
        b = intent;
    }

    @Override
    public void onClick(View view) {
        a.startActivity(b);
    }
}
