// Stand-in for the measurement event logger (reached as com.google.android.gms.b.cq.h()): keeps logged events in memory and writes them to the log.
package com.google.android.gms.b;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventLogger {
    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> logged = new ArrayList<>();
    public final List<Event> events = Collections.unmodifiableList(logged);  // events logged so far, oldest first

    public synchronized void a(String origin, String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.size();  // unparcels, so the log shows the values
        logged.add(new Event(origin, name, copy));
        Log.i("FA", "Logging event: origin=" + origin + ", name=" + name + ", params=" + copy);
    }
}
