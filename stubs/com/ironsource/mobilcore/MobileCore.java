/*
 * Stand-in for the MobileCore ad SDK, which no registry here serves.
 * It shows no ad: it writes each call to android.util.Log.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType,
                            AD_UNITS... adUnits) {
        Log.i("MobileCore", "set up (" + logType + ") for " + Arrays.toString(adUnits));
    }
}
