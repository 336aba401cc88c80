/*
 * Holds both startup requests of GPSCheater at a local HTTP server on the app's default API port,
 * destroys the activity, then lets the replies go and checks that neither took effect. The handler
 * counts each request in hits, blocks on the release latch, then writes one fixed JSON reply and
 * counts it in answered, while the test thread polls both counters. Order matters: the server must
 * run before setup so the requests reach it, and destroy must come before release so the replies
 * arrive afterwards.
 */
package net.garvilia.app.gpscheater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Requests under way when GPSCheater is destroyed deliver nothing. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer http;
    /**
     * Atomic because the handler updates them on server pool threads while the test thread polls
     * them.
     */
    private final AtomicInteger hits = new AtomicInteger(), answered = new AtomicInteger();
    /** Replies wait for it. */
    private CountDownLatch release = new CountDownLatch(0);

    @After
    public void tearDown() {
        // Counting down first frees handler threads still blocked in await, so none sits out its
        // 10 s wait after stop(0) returns.
        release.countDown();
        if (http != null) http.stop(0);
    }

    /** A local server that answers KILL and OK in JSON, each once released. */
    private HttpServer serve(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", (HttpExchange ex) -> {
            hits.incrementAndGet();
            // The wait is capped at 10 s and an interrupt is swallowed, so a reply is written
            // either way.
            try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            byte[] body = "{\"KILL\":\"KILLSWITCH!\",\"result\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            answered.incrementAndGet();
        });
        // A cached pool lets both requests block at once; on the server's default single dispatch
        // thread the second would queue behind the first and hits would stay at 1 until release.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    /**
     * The sleep gives background threads time to finish, then idle runs whatever they posted to
     * the main looper, where results would reach the activity.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestUnderWayWhenTheActivityIsDestroyedDeliversNothing() throws Exception {
        // the app's API address (getURL) with a server that holds its KILL and OK replies
        release = new CountDownLatch(1);
        serve(server.ApiServer.DEFAULT_PORT);
        // Both preferences are written before setup so the activity finds them when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("GPSCheater", 0).edit().putBoolean("fv", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("ks_app", 0).edit().putLong("launch_count", 9).commit();
        ActivityController<GPSCheater> controller = Robolectric.buildActivity(GPSCheater.class).setup();
        GPSCheater activity = controller.get();
        // Polls up to 50 × 50 ms = 2.5 s until both requests have arrived and are being held.
        for (int i = 0; i < 50 && hits.get() < 2; i++) Thread.sleep(50);
        assertEquals("checklicense and killswitch posted", 2, hits.get());
        // Destroyed while both handlers are still blocked, so any reply lands after destroy.
        controller.pause().stop().destroy();
        release.countDown();
        for (int i = 0; i < 50 && answered.get() < 2; i++) Thread.sleep(50);
        settle(300);
        // Both replies were written by now (answered counted them), yet the stored ks flag and
        // licenseValid must still be false.
        assertFalse("no kill switch", activity.getSharedPreferences("GPSCheater", 0).getBoolean("ks", false));
        assertFalse("no licence", activity.licenseValid);
    }
}
