/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves.
 * It sends nothing: it writes each call to android.util.Log.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "activity started: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activity stopped: " + activity.getClass().getSimpleName());
    }

    /**
     * Makes a tracker from an XML resource whose string ga_trackingId holds the tracking id.
     */
    public Tracker newTracker(int configResId) {
        // Only ga_trackingId is read here; the library's newTracker also applies other settings
        // from this resource, such as the sample rate and automatic activity tracking.
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker settings", e);
        }
        Log.i(TAG, "tracker made for " + trackingId);
        return new Tracker(trackingId);
    }
}
