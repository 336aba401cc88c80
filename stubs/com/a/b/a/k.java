// Stand-in for the request library's factory (obfuscated name com.a.b.a.k): makes a request queue.
package com.a.b.a;

import android.content.Context;

import com.a.b.n;

public class k {

    /** A queue over the given stack; a null stack means default connections. */
    public static n a(Context context, g stack) {
        return new n(stack);
    }
}
