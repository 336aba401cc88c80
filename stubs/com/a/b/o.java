// Stand-in for the request library's listener holder (obfuscated name com.a.b.o): reply and error callbacks.
package com.a.b;

public class o {

    public interface b {
        void a(Object response);
    }

    public interface a {
        void a(t error);
    }
}
