/*
 * Robolectric tests of BatteryFragment, the first pager page. They cover its percentage, plug
 * light and time left after launch, the choice of plug light, and the optimize flow with its timed
 * animation, result view, ad and repeat guard. They also check that optimize is offered again
 * after a reboot. Each test first sends a sticky battery broadcast through Device.setBattery, so
 * the page reads that charge when MainActivity launches. The helpers set the processes the shadow
 * ActivityManager reports and move the main looper's clock forward.
 */
package com.caldelix.tools.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {

    @Test
    public void batteryPageShowsChargeLightAndTimeLeft() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryFragment page = Device.batteryPage(Device.launch());

        assertEquals("57%", page.percentageText.getText().toString());
        assertSame(page.mediumLightDrawable, page.plugIcon.getDrawable());
        // Time left and the saved left_minutes agree, since 5h 41m is 341 minutes.
        assertEquals("5h 41m", Device.timeLeft(page));
        assertEquals(341, page.preferences.getInt("left_minutes", 0));
    }

    @Test
    public void plugIconShowsRedOnAcAndLowUnplugged() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryFragment page = Device.batteryPage(Device.launch());

        // updatePlugIcon is fed intents directly, without a broadcast; Device.battery marks plug 0
        // as discharging, which gives the low light.
        page.updatePlugIcon(Device.battery(57, BatteryManager.BATTERY_PLUGGED_AC));
        assertSame(page.redLightDrawable, page.plugIcon.getDrawable());
        page.updatePlugIcon(Device.battery(57, 0));
        assertSame(page.lowLightDrawable, page.plugIcon.getDrawable());
    }

    @Test
    public void optimizeStopsOtherAppsAndShowsTheTimeGained() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryFragment page = Device.batteryPage(Device.launch());
        // Set after launch but before the click, so optimize sees one process listing
        // com.other.app and this app.
        ShadowActivityManager activityManager = runningApps("com.other.app");
        assertTrue(page.optimizeButton.getDrawable() instanceof TransitionDrawable);

        page.optimizeButton.performClick();
        // The process lists com.other.app first and this app last, so com.other.app being the last
        // recorded package shows the app skipped its own.
        assertEquals("com.other.app", activityManager.getBackgroundPackage());
        // The clock adds up: at 2.5 s the loading drawable is part way, with its level strictly
        // between 0 and 10000. At 5.5 s the switcher shows the gain, and at 7.5 s it shows the new
        // total, one minute over 5h 41m.
        idle(2500);
        int level = page.loadingView.getDrawable().getLevel();
        assertTrue(level > 0 && level < 10000);
        idle(3000);
        assertEquals("Added:0h 1m", Device.timeLeft(page));
        idle(2000);
        assertEquals("5h 42m", Device.timeLeft(page));

        int children = page.rootLayout.getChildCount();
        // ok_btn removes one view from rootLayout. The second StartAppAd log line must be "ad
        // shown", which showAd writes here only after an earlier loadAd.
        page.rootLayout.findViewById(R.id.ok_btn).performClick();
        assertEquals(children - 1, page.rootLayout.getChildCount());
        assertEquals("ad shown", ShadowLog.getLogsForTag("StartAppAd").get(1).msg);

        runningApps("com.third.app");
        // A second optimize in the same run is refused with the already_optimize toast, and
        // com.third.app never reaches killBackgroundProcesses.
        page.optimizeButton.performClick();
        assertEquals(Device.context().getString(R.string.already_optimize),
                ShadowToast.getTextOfLatestToast());
        assertEquals("com.other.app", activityManager.getBackgroundPackage());
    }

    /**
     * elapsedRealtime counts from boot, so the saved value of 18,000,000 ms (5 h) above the
     * present one must not block optimize: the button still shows the TransitionDrawable and a
     * click stops com.other.app.
     */
    @Test
    public void optimizeIsOfferedAgainAfterAReboot() {
        // Saved before a reboot, at a higher uptime than the device has now.
        PreferenceManager.getDefaultSharedPreferences(Device.context()).edit()
                .putLong("last_optimize", SystemClock.elapsedRealtime() + 5 * 3600 * 1000).commit();
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryFragment page = Device.batteryPage(Device.launch());
        ShadowActivityManager activityManager = runningApps("com.other.app");
        assertTrue(page.optimizeButton.getDrawable() instanceof TransitionDrawable);

        page.optimizeButton.performClick();
        assertEquals("com.other.app", activityManager.getBackgroundPackage());
    }

    /**
     * Replaces the list the shadow reports with one process whose pkgList holds otherPackage and
     * then this app's package.
     */
    private static ShadowActivityManager runningApps(String otherPackage) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{otherPackage, Device.context().getPackageName()};
        ShadowActivityManager activityManager = shadowOf((ActivityManager) Device.context()
                .getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setProcesses(Collections.singletonList(process));
        return activityManager;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task now due, so
        // animations and delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
