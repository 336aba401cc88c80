// Stand-in for the request library's connection stack (obfuscated name com.a.b.a.g): TLS settings for https URLs.
package com.a.b.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class g {

    private final SSLSocketFactory socketFactory;
    private final HostnameVerifier hostnameVerifier;

    public g(SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier) {
        this.socketFactory = socketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            // A null factory or verifier leaves the connection's default in place.
            if (socketFactory != null) {
                https.setSSLSocketFactory(socketFactory);
            }
            if (hostnameVerifier != null) {
                https.setHostnameVerifier(hostnameVerifier);
            }
        }
        return connection;
    }
}
