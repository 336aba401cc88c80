// Stand-in for Play services' DeferredLifecycleHelper (obfuscated name com.google.android.gms.a.b): creates the delegate on demand and runs or defers lifecycle actions.
package com.google.android.gms.a;

import android.os.Bundle;

import java.util.LinkedList;

// No anonymous or nested classes here: the actions are the top-level classes b$2, b$3 and b$4.
public abstract class b<T extends a> {
    public T a;  // the delegate, null until created
    private final LinkedList<c> d = new LinkedList<>();

    // Makes the delegate, or returns null when it cannot be made yet.
    protected abstract T c();

    public final void a(Bundle savedInstanceState, c action) {
        if (a != null) {
            action.b();
            return;
        }
        d.add(action);
        a = c();
        if (a != null) {
            while (!d.isEmpty()) {
                d.removeFirst().b();
            }
        }
    }

    // Drops deferred actions that would bring the delegate to this state or beyond.
    public final void a(int state) {
        while (!d.isEmpty() && d.getLast().a() >= state) {
            d.removeLast();
        }
    }
}
