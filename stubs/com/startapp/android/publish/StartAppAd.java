/*
 * Stand-in for the StartApp ad SDK's ads, which no registry here serves.
 * It fetches and shows no ad: it writes each call to android.util.Log.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
    private static final String TAG = "StartAppAd";
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "splash ad shown");
    }

    public void loadAd() {
        loaded = true;
        Log.i(TAG, "ad loaded");
    }

    public void showAd() {
        Log.i(TAG, loaded ? "ad shown" : "no ad loaded");
    }
}
