/*
 * Robolectric tests of MainActivity's start and menu. They cover the two pager pages, the
 * orientation asked for at each screen size and the start of SampleBatteryService. They also cover
 * the splash ad from the second launch on, and the share and rate items, including rate with no
 * app to take it. The ad and analytics classes only log here, so ads are counted through
 * ShadowLog, while started services and activities are read from the shadow application.
 */
package com.caldelix.tools.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTwoPagesAndStartsTheService() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity activity = Device.launch();

        assertEquals(2, activity.pager.getAdapter().getCount());
        assertNotNull(Device.batteryPage(activity));
        // Robolectric's default screen is phone-sized, with a smallest width under 600dp.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                activity.getRequestedOrientation());
        // getNextStartedService takes the first recorded start off the shadow's queue.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SampleBatteryService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void splashAdShowsFromTheSecondLaunchOn() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        // Both launches run in one test and share one application and its preferences, which lets
        // the second launch behave differently; Robolectric resets them between tests.
        Device.launch();
        assertEquals(0, splashes());
        Device.launch();
        assertEquals(1, splashes());
    }

    private static int splashes() {
        // ShadowLog keeps every line since the test began, so this counts the splash lines of all
        // launches so far.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd")) {
            if (item.msg.equals("splash ad shown")) count++;
        }
        return count;
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp")
    public void largeScreensAreHeldInLandscape() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity activity = Device.launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getRequestedOrientation());
    }

    @Test
    public void menuSharesThePlayLinkAndRates() {
        Device.setBattery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity activity = Device.launch();
        // The provider lists the apps that take its intent; choosing one starts that intent.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "Share";
        // The registered intent has to match what the share provider queries: ACTION_SEND with
        // type text/plain.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ShadowApplication app = shadowOf(activity.getApplication());
        MenuItem share = menu.findItem(R.id.menu_item_share);
        // Performing the share item fills its sub menu from the provider. Item 0 is the one
        // registered app, and choosing it starts the share intent.
        menu.performItemAction(share, 0);
        menu.performItemAction(share.getSubMenu().getItem(0), 0);
        Intent shared = app.getNextStartedActivity();
        assertEquals("text/plain", shared.getType());
        // The Play Store link follows the share string directly, with no separator.
        assertEquals(activity.getString(R.string.share)
                        + "https://play.google.com/store/apps/details?id=com.caldelix.tools.batterysaver",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.app_rate));
        Intent rate = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.caldelix.tools.batterysaver"), rate.getData());

        app.checkActivities(true);
        activity.onOptionsItemSelected(menu.findItem(R.id.app_rate));
        assertEquals("This action not supported", ShadowToast.getTextOfLatestToast());
    }
}
