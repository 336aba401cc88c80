// Stand-in for the app maker's API server (licence and payload endpoints); JDK only, runs alone: java stubs/server/ApiServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {

    public static final int DEFAULT_PORT = 8765;
    /** The fields each endpoint requires. */
    private static final Map<String, String[]> FIELDS = Map.of(
            "checklicense.php", new String[] {"appId", "licenseId"},
            "killswitch.php", new String[] {"appId", "itemId", "payload"},
            "generatepayload.php", new String[] {"appId", "deviceId", "userId", "itemId"},
            "writepayload.php", new String[] {"appId", "payload", "deviceId", "userId", "itemId", "googleId"});

    private final HttpServer http;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> payloads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests came to the path (e.g. "checklicense.php"). */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!FIELDS.containsKey(path)) {
                reply(exchange, 404, "{}");
                return;
            }
            Map<String, String> in;
            try {
                in = parse(body);
            } catch (RuntimeException e) {
                in = Map.of();
            }
            for (String field : FIELDS.get(path)) {
                if (!in.containsKey(field)) {
                    reply(exchange, 400, "{}");
                    return;
                }
            }
            String out;
            if (path.equals("checklicense.php")) {
                out = "{\"result\":\"FAIL\"}";
            } else if (path.equals("killswitch.php")) {
                out = "{\"KILL\":\"KILLSWITCH!\"}";
            } else if (path.equals("generatepayload.php")) {
                String token = new BigInteger(128, random).toString(16);
                payloads.put(token, in);
                out = "{\"payload\":\"" + token + "\"}";
            } else {
                boolean known = payloads.replace(in.get("payload"), in) != null; // the report replaces the remembered ids
                out = known ? "{\"result\":\"OK\"}" : "{\"result\":\"FAIL\"}";
            }
            reply(exchange, 200, out);
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Parses a flat JSON object of string values; throws on anything else. */
    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        int[] i = {0};
        expect(s, i, '{');
        while (s.charAt(i[0]) != '}') {
            if (!map.isEmpty()) expect(s, i, ',');
            String key = string(s, i);
            expect(s, i, ':');
            map.put(key, string(s, i));
        }
        return map;
    }

    private static String string(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i[0]++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i[0]++);
            int k = "bfnrt".indexOf(e);
            if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
            else b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
        }
        skip(s, i);
        return b.toString();
    }

    private static void expect(String s, int[] i, char c) {
        skip(s, i);
        if (s.charAt(i[0]++) != c) throw new IllegalArgumentException("expected " + c);
        skip(s, i);
    }

    private static void skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
