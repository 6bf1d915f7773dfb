/*
 * Shows the device's battery state and runs an "optimize" action that has a cooldown. onCreate
 * loads three status-light drawables and keeps the instance across activity recreation.
 * onCreateView binds the views, pulses the button when the cooldown has passed, and installs the
 * click handler. onResume reads the sticky battery broadcast, animates the bar, sets the plug icon
 * and saves a minutes-left estimate under "left_minutes". A click calls Utils.optimize, animates a
 * progress clip for about five seconds, compares a fresh estimate with that saved value, stores
 * "last_optimize" and, on the very first run, overlays a one-time message.
 */
package com.caldelix.tools.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

public class BatteryFragment extends Fragment {
    LinearLayout rootLayout;
    Context context;

    TextView percentageText;
    ImageView plugIcon;
    TextSwitcher timeRemainSwitcher;
    ImageView loadingView;
    ImageView optimizeButton;
    ImageView batteryBar;

    /**
     * Chosen by updatePlugIcon: red for AC charging, medium for USB, low when not charging.
     */
    Drawable redLightDrawable;
    Drawable mediumLightDrawable;
    Drawable lowLightDrawable;
    SharedPreferences preferences;
    /**
     * The optimize button's own drawable, cast in onCreateView, so the layout must give the button
     * a TransitionDrawable; pulseRunnable fades between its two layers.
     */
    private TransitionDrawable buttonTransition;

    static BatteryFragment newInstance() {
        return new BatteryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redLightDrawable = getResources().getDrawable(R.drawable
                .status_light_r);
        mediumLightDrawable = getResources().getDrawable(R.drawable.status_light_m);
        lowLightDrawable = getResources().getDrawable(R.drawable.status_light_l);
        // Fields such as the drawables and firstRun survive activity recreation, while
        // onCreateView rebuilds every view reference.
        setRetainInstance(true);
    }


    /**
     * Read from "first_run" (default true) and set false and saved after the first optimization
     * shows its message.
     */
    boolean firstRun;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The host must be MainActivity, whose preferences this fragment reads and writes.
        preferences = ((MainActivity) context).preferences;

        if (savedInstanceState != null) {
            super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(R.layout.battery_main_fragment, container, false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        plugIcon = (ImageView) rootView.findViewById(R.id.plug);
        percentageText = (TextView) rootView.findViewById(R.id.text_percentage);

        timeRemainSwitcher = (TextSwitcher) rootView.findViewById(R.id.text_time_remain);
        loadingView = (ImageView) rootView.findViewById(R.id.progress_loading);
        batteryBar = (ImageView) rootView.findViewById(R.id.battery_bar);
        optimizeButton = (ImageView) rootView.findViewById(R.id.optimize_button);

        Animation slideInLeftAnimation = AnimationUtils.loadAnimation(context, android.R.anim
                .slide_in_left);
        Utils.setupTextSwitcher(timeRemainSwitcher, R.layout.text_view_for_left_time_switcher,
                slideInLeftAnimation, inflater);

        firstRun = preferences.getBoolean("first_run", true);

        buttonTransition = (TransitionDrawable) optimizeButton.getDrawable();

        long lastOpti = preferences.getLong("last_optimize", LAST_OPTIMIZE_DEFAULT);
        // When the cooldown has passed the button pulses to invite a tap; otherwise it shows the
        // static green image.
        if (optimizeIntervalPassed(lastOpti)) {
            optimizeButton.post(pulseRunnable);
        } else {
            optimizeButton.setImageDrawable(getActivity().getResources()
                    .getDrawable(R.drawable
                            .btn_boost_green));
        }
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read again at click time, because the cooldown may have run out while the page
                // was open.
                long lastOpti = preferences.getLong("last_optimize", LAST_OPTIMIZE_DEFAULT);
                if (optimizeIntervalPassed(lastOpti)) {
                    // Swapping the image, stopping the pulse and disabling clicks keep a second
                    // tap from starting another run while the animation plays.
                    optimizeButton.setImageDrawable(getActivity().getResources()
                            .getDrawable(R.drawable.btn));
                    optimizeButton.removeCallbacks(pulseRunnable);
                    v.setClickable(false);
                    Utils.optimize(context);

                    loadingView.post(new Runnable() {

                        ClipDrawable levelDrawable = (ClipDrawable) loadingView
                                .getDrawable();
                        int level = 0;

                        @Override
                        public void run() {
                            // Ends the chain once the fragment is detached, so no views or
                            // preferences are touched after removal.
                            if (!BatteryFragment.this.isAdded()) return;
                            // Runs for levels 0 through 100, 101 ticks at 50 ms each, about five
                            // seconds; setLevel multiplies by 100 into ClipDrawable's 0 to 10000
                            // range, so level 50 gives 5000, half revealed.
                            if (level <= 100) {
                                level++;
                                levelDrawable.setLevel(level * 100);
                                loadingView.postDelayed(this, 50);
                            } else {
                                IntentFilter batteryIntentFilter = new IntentFilter(Intent
                                        .ACTION_BATTERY_CHANGED);
                                // A null receiver returns the last sticky ACTION_BATTERY_CHANGED
                                // intent without registering anything.
                                Intent batteryStatus = context.registerReceiver(null,
                                        batteryIntentFilter);
                                float batteryLevel = Utils.getBatteryLevel(batteryStatus);

                                final int minutesLeft = Utils.calculateMinutesLeft(preferences, batteryLevel);
                                // left_minutes is the estimate saved in onResume(), so the difference is
                                // the time gained by this optimization.
                                int minutesAdded = minutesLeft - preferences.getInt("left_minutes",
                                        0);
                                // For example, a saved 300 and a new 320 show "Added:" with 20
                                // minutes formatted; the difference can be zero or negative when
                                // the new estimate is not higher.
                                timeRemainSwitcher.setText("Added:" + Utils.formatMinutes
                                        (minutesAdded));
                                // After two seconds the gain is replaced by the full estimate.
                                timeRemainSwitcher.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!BatteryFragment.this.isAdded()) return;

                                        timeRemainSwitcher.setText(Utils.formatMinutes(minutesLeft));
                                        // The first run ends at the OK button of the overlay,
                                        // which then calls onOptimizeFinished; later runs call it
                                        // directly here.
                                        if (firstRun) {
                                            showFirstBoostMessage();
                                            firstRun = false;
                                            preferences.edit().putBoolean("first_run", firstRun)
                                                    .commit();
                                        } else {
                                            Utils.onOptimizeFinished(((MainActivity) context));
                                        }
                                    }
                                }, 2000);
                                // The time is stored with elapsedRealtime(), which restarts at
                                // boot, matching optimizeIntervalPassed().
                                preferences.edit().putLong("last_optimize", SystemClock
                                        .elapsedRealtime()).commit();
                                // Re-enabled only after the time is saved, so the next tap sees
                                // the new cooldown.
                                v.setClickable(true);
                                optimizeButton.setImageDrawable(context.getResources()
                                        .getDrawable(R.drawable
                                                .btn_boost_green));
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, R.string.already_optimize, Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }

    // Minimum time between two optimizations
    private static final long OPTIMIZE_INTERVAL = 30 * 60 * 1000;
    /**
     * With no stored time, now minus this value is now plus 1,800,000, which is above the interval
     * for any positive uptime, so the first check always passes.
     */
    private static final long LAST_OPTIMIZE_DEFAULT = -OPTIMIZE_INTERVAL;

    /**
     * True when lastOpti is more than OPTIMIZE_INTERVAL old. A stored time ahead of the uptime was
     * saved before a reboot, so it is old as well.
     */
    private static boolean optimizeIntervalPassed(long lastOpti) {
        long now = SystemClock.elapsedRealtime();
        // For example, lastOpti 1,000,000 and now 2,900,000 give 1,900,000, above 1,800,000, so it
        // returns true; now 2,500,000 gives false.
        return now - lastOpti > OPTIMIZE_INTERVAL || now < lastOpti;
    }


    /**
     * Flips direction each tick and reposts itself every 2 s, matching the transition length,
     * until the click handler or onDestroyView removes it.
     */
    private Runnable pulseRunnable = new Runnable() {
        boolean forward = true;

        @Override
        public void run() {
            if (forward) {
                buttonTransition.startTransition(2000);
            } else {
                buttonTransition.reverseTransition(2000);
            }
            forward = !forward;
            optimizeButton.postDelayed(this, 2000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, batteryIntentFilter);
        final float percentage = Utils.getBatteryPercentage(batteryStatus);

        // Climbs one level per tick from 5 up to the whole-number percentage; below 5 percent no
        // level is set.
        batteryBar.post(new Runnable() {
            int level = 5;

            @Override
            public void run() {
                if (level <= ((int) percentage)) {
                    batteryBar.setImageLevel(level);
                    level++;
                    batteryBar.postDelayed(this, 1);
                }
            }
        });
        percentageText.setText(Integer.toString((int) percentage) + "%");
        updatePlugIcon(batteryStatus);

        float batteryLevel = Utils.getBatteryLevel(batteryStatus);
        // The saved estimate uses the reading lowered by 0.1, while the click path uses the level
        // unchanged.
        int minutesLeft = Utils.calculateMinutesLeft(preferences, batteryLevel - 0.1f);

        timeRemainSwitcher.setText(Utils.formatMinutes(minutesLeft));
        // Stored so the click path can work out the minutes an optimization added.
        preferences.edit().putInt("left_minutes", minutesLeft).commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A new Handler holds none of the callbacks posted on views, so this clears nothing; the
        // pulse stops in onDestroyView() and the other runnables rely on their attached checks.
        new Handler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse is posted on this view, so it is removed here when the view goes away.
        optimizeButton.removeCallbacks(pulseRunnable);
    }

    /**
     * Covers the page with a message whose background is a snapshot of the current layout.
     */
    private void showFirstBoostMessage() {
        context = getActivity();
        LayoutInflater inflater = ((MainActivity) context).getLayoutInflater();
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout
                .first_boost_massage, null);

        // The drawing cache is copied into a new bitmap before the cache is turned off, and the
        // finally block turns it off even if the copy throws.
        rootLayout.setDrawingCacheEnabled(true);
        rootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        try {
            Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
            Drawable d = new BitmapDrawable(bitmap);
            layout.setBackgroundDrawable(d);
        } finally {
            rootLayout.setDrawingCacheEnabled(false);
        }
        // Index 0 places the message first in the vertical layout.
        rootLayout.addView(layout, 0);
        View ok = layout.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap arriving after the fragment has been detached.
                if (!BatteryFragment.this.isAdded()) return;

                rootLayout.removeView(layout);
                Utils.onOptimizeFinished(((MainActivity) context));
            }
        });

    }

    /**
     * Any other charging plug type leaves the icon unchanged.
     */
    protected void updatePlugIcon(Intent batteryStatus) {
        boolean isCharging = Utils.isCharging(batteryStatus);
        // Are we charging / charged?
        if (isCharging) {
            // How are we charging?
            int chargePlug = Utils.getChargePlug(batteryStatus);

            if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                plugIcon.setImageDrawable(redLightDrawable);
            } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                plugIcon.setImageDrawable(mediumLightDrawable);
            }
        } else {
            plugIcon.setImageDrawable(lowLightDrawable);
        }
    }
}
