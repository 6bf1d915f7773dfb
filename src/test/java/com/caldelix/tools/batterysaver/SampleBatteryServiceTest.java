/*
 * Robolectric tests of SampleBatteryService with the app launched. A run refreshes the pages from
 * the current sticky battery broadcast, and posts the percentage notification only once the chart
 * page's checkbox has turned it on. Each runService call makes, starts and idles a new service
 * instance.
 */
package com.caldelix.tools.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SampleBatteryServiceTest {

    @Test
    public void secondPageShowsTheChartAndTheServiceNotifies() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_AC);
        MainActivity activity = Device.launch();
        // Idling after the page change lets the pager make and show page 1 before findFragment
        // looks for it.
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        BatteryChartFragment chart = (BatteryChartFragment) activity.pagerAdapter
                .findFragment(activity.pager, 1);

        // 57 percent times 100 gives level 5700; charging on AC gives the red light.
        assertEquals(5700, chart.chart.getDrawable().getLevel());
        assertEquals("57%", chart.percentageText.getText().toString());
        assertEquals(R.drawable.status_light_r, resourceOf(chart.plugIcon));
        // The click checks the unchecked box, and its listener stores the preference and starts
        // the service.
        chart.getView().findViewById(R.id.percentage_notification).performClick();
        assertTrue(activity.preferences.getBoolean("percentageNotification", false));

        // Moving to USB and then running the service must post notification 1 and switch the open
        // chart's plug icon to status_light_m.
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        runService();
        Notification notification = notifications().getNotification(
                Utils.PERCENTAGE_NOTIFICATION_ID);
        assertEquals("57%", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.status_light_m, resourceOf(chart.plugIcon));
    }

    @Test
    public void serviceUpdatesTheBatteryPageAndPostsNothingWhenOff() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryFragment page = Device.batteryPage(Device.launch());

        Device.setBattery(60, BatteryManager.BATTERY_PLUGGED_USB);
        runService();
        assertEquals("60%", page.percentageText.getText().toString());
        // The notification preference was never set in this test, so its default of false holds
        // and nothing is posted.
        assertEquals(0, notifications().size());
    }

    private static void runService() {
        Robolectric.buildService(SampleBatteryService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Device.context()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static int resourceOf(ImageView view) {
        // Compares icons by the resource id the drawable was loaded from, which the shadow
        // records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
