package com.oblario.ethgift;

import android.app.Application;

/**
 * Holds the session's one TransactionLoader, which every screen shares, and starts analytics.
 */
public class MainApplication extends Application {
    private static TransactionLoader sessionData;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionData = new TransactionLoader();
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
    }

    public static TransactionLoader getSessionData() {
        return sessionData;
    }
}
