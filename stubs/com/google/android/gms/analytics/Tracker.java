/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves.
 * It sends nothing: it writes each hit to android.util.Log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit sent to " + trackingId + ": " + hit);
    }
}
