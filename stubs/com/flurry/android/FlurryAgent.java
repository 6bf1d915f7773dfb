/*
 * Stand-in for the Flurry analytics SDK, whose served releases lack init and setLogEnabled.
 * It sends nothing: it writes each call to android.util.Log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "log enabled: " + enabled);
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "initialized with key " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session started: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended: " + context.getClass().getSimpleName());
    }
}
