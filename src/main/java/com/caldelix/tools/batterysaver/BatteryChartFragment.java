/*
 * Shows the battery charge as a chart image, a percentage text and a plug icon, and holds the
 * checkbox for the percentage notification. onCreateView looks up the views and wires the
 * checkbox. onPageShown later reads the sticky battery broadcast and fills the views, and does
 * nothing while no view exists. The checkbox state lives under "percentageNotification" in the
 * default SharedPreferences, and SampleBatteryService is started to read it each time it changes.
 */
package com.caldelix.tools.batterysaver;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The second page: a chart of the battery level, the plug icon and the switch of the percentage
 * notification.
 */
public class BatteryChartFragment extends Fragment {
    /**
     * Set in onCreateView and read by the tests; updatePlugIcon uses plugIcon without a check, so
     * it may only run once the view has been made.
     */
    ImageView plugIcon;
    ImageView chart;
    TextView percentageText;

    static BatteryChartFragment newInstance() {
        return new BatteryChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.battery_chart_fragment, container, false);
        plugIcon = (ImageView) rootView.findViewById(R.id.chart_plug);
        chart = (ImageView) rootView.findViewById(R.id.chart);
        percentageText = (TextView) rootView.findViewById(R.id.chart_percentage);

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        CheckBox notificationBox = (CheckBox) rootView.findViewById(R.id.percentage_notification);
        // The saved state is set before the listener is attached, so restoring it neither writes
        // the preference nor starts the service.
        notificationBox.setChecked(preferences.getBoolean("percentageNotification", false));
        notificationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the service is
                // started below.
                preferences.edit().putBoolean("percentageNotification", isChecked).commit();
                // Started again, the service reads the preference at once.
                getActivity().startService(new Intent(getActivity(), SampleBatteryService.class));
            }
        });
        return rootView;
    }

    /**
     * Called by the pager when this page becomes the current one.
     */
    public void onPageShown() {
        // The pager may make this page current before its view exists.
        if (getView() == null) return;
        // A null receiver registers nothing; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryStatus = getActivity().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int percent = (int) Utils.getBatteryPercentage(batteryStatus);
        // Drawable levels run from 0 to 10000, so 57 percent becomes level 5700.
        chart.setImageLevel(percent * 100);
        percentageText.setText(percent + "%");
        updatePlugIcon(batteryStatus);
    }

    /**
     * The status decides first: any status other than charging or full gives status_light_l,
     * whatever the plug. Charging on AC gives status_light_r and on USB status_light_m; charging
     * on any other plug value leaves the icon as it was.
     */
    protected void updatePlugIcon(Intent batteryStatus) {
        int chargePlug = Utils.getChargePlug(batteryStatus);
        if (!Utils.isCharging(batteryStatus)) {
            plugIcon.setImageResource(R.drawable.status_light_l);
        } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            plugIcon.setImageResource(R.drawable.status_light_r);
        } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            plugIcon.setImageResource(R.drawable.status_light_m);
        }
    }
}
