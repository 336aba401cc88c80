// Stand-in for the request library's request (obfuscated name com.a.b.m): field h marks it cancelled.
package com.a.b;

import com.a.b.a.g;

public abstract class m {

    public volatile boolean h = false;

    /** Does the network work off the main thread; returns what to deliver on the main thread. */
    protected abstract Runnable a(g stack);
}
