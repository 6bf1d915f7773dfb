/*
 * Process-wide state shared by the activity and the service: it starts Flurry when the process
 * starts, keeps a reference to the current MainActivity for SampleBatteryService, and lazily
 * builds the single analytics Tracker that both event helpers send through.
 */
package com.caldelix.tools.batterysaver;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

	final String trackingId = "YOUR_TRACKING_ID";

	public MyApplication() {
	}

	
	Tracker tracker;
	/**
	 * Set by MainActivity in onResume and cleared in onDestroy, then read by SampleBatteryService;
	 * null means no live activity.
	 */
	private MainActivity activity;

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public MainActivity getActivity() {
		return activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Synchronized so that concurrent first calls build only one Tracker from the app_tracker
	 * config; later calls return the cached instance.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		}
		return tracker;

	}
	synchronized public void trackEventWithLabel(String category,String action,String label){
		HitBuilders.EventBuilder clickEvent=new HitBuilders.EventBuilder()
		 .setCategory(category)
		 .setAction(action)
		 .setLabel(label);
		
		// build() produces the key-value map of the hit
		getTracker().send(clickEvent.build());
	}
	
	/**
	 * Same as trackEventWithLabel, but the hit carries no label.
	 */
	synchronized public void trackEvent(String category,String action){
		HitBuilders.EventBuilder clickEvent=new HitBuilders.EventBuilder()
		 .setCategory(category)
		 .setAction(action);
		
		// build() produces the key-value map of the hit
		getTracker().send(clickEvent.build());
	}
}
