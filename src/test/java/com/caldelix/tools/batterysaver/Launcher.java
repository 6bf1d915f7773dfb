package com.caldelix.tools.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, with the battery given by the system properties
 * level (0-100) and plugged (ac, usb or none); prints what the screen shows and writes
 * target/screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String plugged = System.getProperty("plugged", "usb");
        Device.setBattery(Integer.parseInt(System.getProperty("level", "57")),
                plugged.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC
                        : plugged.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB : 0);
        MainActivity activity = Device.launch();
        Robolectric.buildService(SampleBatteryService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        BatteryFragment page = Device.batteryPage(activity);
        System.out.println("Pages: " + activity.pagerAdapter.getCount() + ", showing page "
                + (activity.pager.getCurrentItem() + 1));
        System.out.println("Battery: " + page.percentageText.getText());
        System.out.println("Time left: " + Device.timeLeft(page));
        System.out.println("Plugged: " + plugged);

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
