// Stand-in for the request library's JSON request (obfuscated name com.a.b.a.h): POSTs a JSONObject, replies with one.
package com.a.b.a;

import com.a.b.m;
import com.a.b.o;
import com.a.b.t;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class h extends m {

    private final String url;
    private final JSONObject body;
    private final o.b onReply;
    private final o.a onError;

    public h(String url, JSONObject body, o.b onReply, o.a onError) {
        this.url = url;
        this.body = body;
        this.onReply = onReply;
        this.onError = onError;
    }

    @Override
    protected Runnable a(g stack) {
        HttpURLConnection connection = null;
        try {
            URL address = new URL(url);
            connection = stack != null ? stack.open(address) : (HttpURLConnection) address.openConnection();
            // Fixed 10-second timeouts and a single attempt: there is no retry policy here as in
            // the request library.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Always POSTs, even with a null body, which goes out empty; the library's JSON
            // request uses GET when the body is null.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new t("HTTP status " + status);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, read);
                }
            }
            final JSONObject response = new JSONObject(reply.toString("UTF-8"));
            return () -> {
                if (onReply != null) {
                    onReply.a(response);
                }
            };
        } catch (Exception e) {
            final t error = e instanceof t ? (t) e : new t(e);
            return () -> {
                if (onError != null) {
                    onError.a(error);
                }
            };
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
