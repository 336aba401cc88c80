// Stand-in for the request library's queue (obfuscated name com.a.b.n): runs requests on background threads.
package com.a.b;

import android.os.Handler;
import android.os.Looper;

import com.a.b.a.g;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class n {

    /** Requests under way. */
    public final Set<m> b = new HashSet<>();
    private final g stack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "request-queue");
        thread.setDaemon(true);
        return thread;
    });

    public n(g stack) {
        this.stack = stack;
    }

    public m a(final m request) {
        synchronized (b) {
            b.add(request);
        }
        // Each request starts at once on an unbounded pool, with no cache and no cap on parallel
        // requests as the library's queue has.
        executor.execute(() -> {
            final Runnable delivery = request.h ? null : request.a(stack);
            main.post(() -> {
                synchronized (b) {
                    b.remove(request);
                }
                if (delivery != null && !request.h) {
                    delivery.run();
                }
            });
        });
        return request;
    }
}
