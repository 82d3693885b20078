/*
 * Lazily creates and caches one Google Analytics `Tracker` per `TrackerTarget`, behind a single
 * process-wide instance. `initialize` must run exactly once before `getInstance`: a second
 * `initialize` throws, and so does `getInstance` before it. `getTracker` builds the APP tracker
 * from the `R.xml.app_tracker` configuration on its first request and returns the cached one after
 * that. All three public methods are synchronized, so two concurrent first calls cannot create two
 * instances or two trackers.
 */
package com.oblario.ethgift;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackers {

    public enum TrackerTarget {
        APP,

    }

    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Throws until initialize has run.
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<TrackerTarget, Tracker> trackers = new HashMap<>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Keeps only the application context, so the long-lived singleton holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(TrackerTarget target) {
        if (!trackers.containsKey(target)) {

            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);

                    trackers.put(target, tracker);
                    break;

                // Reached by an enum constant with no case above, so each new `TrackerTarget`
                // needs its own case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }
}
