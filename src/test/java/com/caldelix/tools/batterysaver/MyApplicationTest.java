/*
 * Checks that trackEventWithLabel sends one event hit through one tracker; the analytics classes
 * here only log each hit under the tag Tracker.
 */
package com.caldelix.tools.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void trackEventWithLabelSendsOneHitThroughOneTracker() {
        MyApplication app = (MyApplication) Device.context();
        app.trackEventWithLabel("battery", "optimize", "button");

        assertSame(app.getTracker(), app.getTracker());
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        assertEquals(1, hits.size());
        // The id comes from the tracker's XML resource, and the map keeps category, action and
        // label in the order HitBuilders set them.
        assertEquals("hit sent to YOUR_TRACKING_ID: {category=battery, action=optimize, label=button}",
                hits.get(0).msg);
    }
}
