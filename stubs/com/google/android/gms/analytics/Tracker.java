// Stand-in for Google Analytics: a tracker that records nothing.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
