/*
 * Stand-in for the StartApp ad SDK, which no registry here serves.
 * It shows no ad: it writes each call to android.util.Log.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, String devId, boolean returnAds) {
        Log.i("StartAppSDK", "set up for app " + appId);
    }
}
