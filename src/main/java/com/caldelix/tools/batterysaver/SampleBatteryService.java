/*
 * Runs a repeating battery check on a Handler created in onCreate. Each run reads the sticky
 * ACTION_BATTERY_CHANGED intent, posts a percentage notification if the preference is on, and,
 * when a MainActivity is registered with MyApplication, updates whichever battery fragment is
 * current. Every run schedules the next one, including runs that stop early, so the loop lasts
 * until onDestroy removes it.
 */
package com.caldelix.tools.batterysaver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;

public class SampleBatteryService extends Service {
	/**
	 * 3 * 60 * 1000 = 180000 ms, so there are three minutes between runs.
	 */
	final int updateIntervalMs = 3 * 60 * 1000;
	Handler handler;
	private final String percentageKey = "percentageNotification";
	SharedPreferences preferences;
	Runnable batteryUpdater = new Runnable() {
		public void run() {
			IntentFilter ifilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver registers nothing and returns the last sticky battery
			// broadcast, so this is a one-off read.
			Intent batteryStatus = registerReceiver(null, ifilter);
			float level = Utils.getBatteryLevel(batteryStatus);
			// check for notification
			if (preferences.getBoolean(percentageKey, false)) {
				Utils.showPercentageNotification(getApplication(), (int) level);
			}
			MainActivity activity = ((MyApplication) getApplication())
					.getActivity();
			// With no activity or adapter yet, the UI step is skipped but the loop keeps going.
			if (activity == null || activity.pagerAdapter == null) {
				handler.postDelayed(this, updateIntervalMs);
				return;
			}

			// Update the ui in Main Activity
			Fragment fragment = activity.pagerAdapter.getCurrentFragment();
			if (fragment == null) {
				handler.postDelayed(this, updateIntervalMs);
				return;
			}
			// A BatteryFragment gets the level as whole-percent text; for example, 87.6 is cast to
			// 87 and shown as "87%". A BatteryChartFragment gets its plug icon refreshed from the
			// same intent, and other fragments are left alone.
			if (fragment instanceof BatteryFragment)
				((BatteryFragment) fragment).percentageText
						.setText(Integer.toString((int) level) + "%");
			else if (fragment instanceof BatteryChartFragment) {
				((BatteryChartFragment) fragment).updatePlugIcon(batteryStatus);
			}
			handler.postDelayed(this, updateIntervalMs);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		FlurryAgent.onStartSession(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// keep a single update loop when the service is started again
		handler.removeCallbacks(batteryUpdater);
		// A delay of 0 runs the first update on the next pass of the looper rather than inside
		// onStartCommand.
		handler.postDelayed(batteryUpdater, 0);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Removing the callback ends the loop; without it the Runnable would keep rescheduling
		// itself after the service is destroyed.
		handler.removeCallbacks(batteryUpdater);
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
