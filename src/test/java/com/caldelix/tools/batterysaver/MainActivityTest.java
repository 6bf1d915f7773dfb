package com.caldelix.tools.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTwoPagesAndStartsTheService() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity activity = Device.launch();

        assertEquals(2, activity.pager.getAdapter().getCount());
        assertNotNull(Device.batteryPage(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                activity.getRequestedOrientation());
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SampleBatteryService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp")
    public void largeScreensAreHeldInLandscape() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity activity = Device.launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getRequestedOrientation());
        assertTrue(activity.pager.isShown());
    }
}
