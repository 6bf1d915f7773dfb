package com.caldelix.tools.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the device's part for the tests and the launcher: the battery's sticky broadcast and
 * the launch of the app.
 */
class Device {

    static void setBattery(int level, int plugged) {
        context().sendStickyBroadcast(battery(level, plugged));
    }

    static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING);
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static BatteryFragment batteryPage(MainActivity activity) {
        return (BatteryFragment) activity.pagerAdapter.findFragment(activity.pager, 0);
    }

    static String timeLeft(BatteryFragment page) {
        // Robolectric's ViewAnimator shadow counts the shown child apart from the switcher's own
        // index, so every setText lands in the switcher's next view: the last text is read there.
        return ((TextView) page.timeRemainSwitcher.getNextView()).getText().toString();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
