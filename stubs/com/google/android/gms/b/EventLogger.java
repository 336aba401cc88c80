// Stand-in for the measurement event logger (reached as com.google.android.gms.b.cq.h()): keeps logged events in memory and writes them to the log.
package com.google.android.gms.b;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class EventLogger {
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public final List<Event> events = new ArrayList<>();  // events logged so far, oldest first

    public void a(String origin, String name, Bundle params) {
        events.add(new Event(name, params));
        Log.i("FA", "Logging event: origin=" + origin + ", name=" + name + ", params=" + params);
    }
}
