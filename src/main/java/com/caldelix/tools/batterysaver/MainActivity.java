/*
 * Hosts the battery screens. onCreate sets up the ad libraries, fixes the screen orientation from
 * the user's preference, binds a pager of battery fragments to a circle indicator and starts
 * SampleBatteryService. While it is alive, the activity registers itself with MyApplication so
 * that the service's repeating updater can reach pagerAdapter and refresh the visible fragment;
 * onDestroy clears that reference. The options menu shares a store link for this package and opens
 * the store's rating page, showing a toast when no app can handle it.
 */
package com.caldelix.tools.batterysaver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Entry point activity. Shows battery information in paged fragments.
 *	Used techniques:
 *		1) ActionBarCompat
 *		2) ShareActionProvider
 *		3) Interaction with third party application(here's Google Play store)
 *
 *	Monetization:
 *		-Mobilecore SDK
 *		-StartApp loading ads
 *
 */
public class MainActivity extends ActionBarActivity {
	// startApp id
	final String appId = "YOUR_STARTAPP_APP_ID";
	final String devId = "YOUR_STARTAPP_DEV_ID";
	/**
	 * Default shared preferences, read in onCreate to tell a first launch from later ones.
	 */
	SharedPreferences preferences;
	// mobileCore key
	final String mobileCoreKey = "YOUR_MOBILECORE_KEY";
	 /**
	  * Built with this activity as its context when the instance is created; onCreate only calls
	  * loadAd on it.
	  */
	 StartAppAd startAppAd = new StartAppAd(this);

	Handler handler;
	/**
	 * Static, so it holds the preference read by the most recently created MainActivity.
	 */
	static boolean lockPortrait;
	/**
	 * Pager of battery info fragments
	 */
	ViewPager pager;
	/**
	 * Read by SampleBatteryService to find the current fragment; it stays null until onCreate sets
	 * it, and the service checks for that.
	 */
	BatteryPagerAdapter pagerAdapter;
	Context context;
	MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any other ad call in this method.
		StartAppSDK.init(this, appId, devId, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The first_launch flag defaults to true, so the splash ad is skipped only on the very
		// first start. That run writes false with a synchronous commit, and every later onCreate,
		// including recreations, shows the splash.
		if (preferences.getBoolean("first_launch", true)) {
			preferences.edit().putBoolean("first_launch", false).commit();
		} else {
			StartAppAd.showSplash(this, savedInstanceState);
		}
		startAppAd.loadAd();
		MobileCore.init(this, mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL);
		lockPortrait = Utils.prefersPortrait(this);
		// A true result from Utils.prefersPortrait locks portrait and false locks landscape; there
		// is no free-rotation option.
		setRequestedOrientation(lockPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main_layout);
		context = this;
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new BatteryPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.circles);
		indicator.setViewPager(pager);

		app = (MyApplication) getApplication();
		handler = new Handler();
		// Each onCreate starts the service again. Its onStartCommand removes the pending update
		// before posting a new one, so only one update loop runs.
		startService(new Intent(this, SampleBatteryService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		// Analytics activity reporting runs only below API 14, while Flurry sessions are reported
		// on every version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Publishes this activity so the service's updater can reach pagerAdapter. It is set on
		// every resume but cleared only in onDestroy, so it still points here while the activity
		// is paused or stopped.
		app.setActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this the service's updater sees null and skips the UI step until another
		// MainActivity resumes.
		app.setActivity(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Locate MenuItem with ShareActionProvider
		final MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		// Requires menu_main to define menu_item_share with a ShareActionProvider as its action
		// provider.
		ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);
		String link = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		// The link is appended directly with no separator. For "id=com.caldelix.tools.batterysaver"
		// the text is the share string followed by the URL.
		String msg = getString(R.string.share) + link;
		myShareActionProvider.setShareIntent(ShareCompat.IntentBuilder.from(this)
				.setType("text/plain").setText(msg).getIntent());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.app_rate:
			// The market: scheme needs a store app to handle it. When none is installed,
			// startActivity throws ActivityNotFoundException and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			try {

				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "This action not supported",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		// Every item, handled or not, still goes through the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
}
