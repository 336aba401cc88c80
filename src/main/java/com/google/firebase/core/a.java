/*
 * Holds one final cq instance, which the constructor first passes to the static method a of c; the
 * nested classes are empty.
 */
package com.google.firebase.core;

import com.google.android.gms.b.cq;

public final class a {
    public final cq a;

    public a(cq delegate) {
        com.google.android.gms.common.internal.c.a(delegate);
        a = delegate;
    }

    public static class c {}

    public static class b {}

    public static class a_2 {}
}
