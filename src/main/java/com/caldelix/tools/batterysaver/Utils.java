/*
 * Static helpers for the battery screens. They read level, scale, status and plug extras from an
 * ACTION_BATTERY_CHANGED intent and turn a percentage into minutes left and an "Xh Ym" string.
 * They also pick portrait by screen size, set up text switchers, stop other apps' background
 * processes and post the percentage notification. Nothing is kept between calls besides two
 * constants.
 */
package com.caldelix.tools.batterysaver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

public class Utils {
    /**
     * Minutes of use one percent of charge lasts, so a full charge lasts ten hours.
     */
    static final int MINUTES_PER_PERCENT = 6;
    /**
     * One id for the percentage notification, so each update replaces the last.
     */
    static final int PERCENTAGE_NOTIFICATION_ID = 1;

    /**
     * Phone-sized screens, with a smallest width below 600dp, are held in portrait.
     */
    public static boolean prefersPortrait(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Smallest width in dp is the shorter pixel side divided by density: 1080 by 1920 pixels
        // at density 3 gives 360, so true; a 720dp screen gives false.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density < 600;
    }

    public static float getBatteryPercentage(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // level * 100 is taken in int before the float division: level 57 of scale 100 gives 57.0,
        // and level 1 of scale 3 gives 33.33.
        return level * 100 / (float) scale;
    }

    /**
     * Returns the 0-100 percentage, not the raw EXTRA_LEVEL value.
     */
    public static float getBatteryLevel(Intent batteryStatus) {
        return getBatteryPercentage(batteryStatus);
    }

    public static boolean isCharging(Intent batteryStatus) {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so BatteryChartFragment still shows the AC or USB
        // light for a full battery on its charger.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static int getChargePlug(Intent batteryStatus) {
        // -1 when the extra is absent; Android sends 0 for a device running on battery.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    public static int calculateMinutesLeft(SharedPreferences preferences, float level) {
        // The result depends on level alone and the product is truncated, so 57.0 gives 342
        // minutes and 56.9 gives 341.
        return (int) (level * MINUTES_PER_PERCENT);
    }

    public static String formatMinutes(int minutes) {
        // No zero padding: 342 gives "5h 42m", 65 gives "1h 5m" and 1 gives "0h 1m".
        return minutes / 60 + "h " + minutes % 60 + "m";
    }

    public static void setupTextSwitcher(final TextSwitcher switcher, final int layout,
                                         Animation inAnimation, final LayoutInflater inflater) {
        // The factory must be set before the switcher's first setText. ViewSwitcher calls it at
        // once to make its two children, and attachToRoot is false because the switcher adds each
        // view itself.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(layout, switcher, false);
            }
        });
        // Only the in animation is set, so the outgoing view is hidden without one.
        switcher.setInAnimation(inAnimation);
    }

    /**
     * Stops the background processes of every other running app.
     */
    public static void optimize(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Each package of each running process is stopped except this app's own; a package listed
        // in several processes is passed once per process.
        for (ActivityManager.RunningAppProcessInfo process : activityManager
                .getRunningAppProcesses()) {
            for (String packageName : process.pkgList) {
                if (!packageName.equals(context.getPackageName())) {
                    // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission in
                    // the manifest.
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }
    }

    public static void onOptimizeFinished(MainActivity activity) {
        activity.startAppAd.showAd();
    }

    public static void showPercentageNotification(Context context, int percent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.status_light_l)
                .setContentTitle(percent + "%");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(PERCENTAGE_NOTIFICATION_ID, builder.build());
    }
}
