// Stand-in for the request library's error (obfuscated name com.a.b.t): why a request failed.
package com.a.b;

public class t extends Exception {

    public t(String message) {
        super(message);
    }

    public t(Throwable cause) {
        super(cause);
    }
}
