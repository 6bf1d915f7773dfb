/*
 * Supplies a ViewPager with two pages: position 0 builds the battery page and every other position
 * the chart page. setPrimaryItem remembers the visible fragment and calls onPageShown when the
 * chart page becomes primary, and findFragment rebuilds FragmentPagerAdapter's tag to look up a
 * page that is already added.
 */
package com.caldelix.tools.batterysaver;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class BatteryPagerAdapter extends FragmentPagerAdapter {
    FragmentManager fragmentManager;

    public BatteryPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;

    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? BatteryFragment.newInstance() : BatteryChartFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    private Fragment currentFragment;


    /**
     * Get the current fragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Compares against the last primary object, so onPageShown runs once per page change
        // rather than on every call.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
            if (currentFragment instanceof BatteryChartFragment) {
                ((BatteryChartFragment) currentFragment).onPageShown();
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Matches the tag format FragmentPagerAdapter gives the fragments it adds.
     */
    public static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public Fragment findFragment(ViewPager container, int position) {
        // Returns null when the page at that position has not been created yet.
        String fragmentTag = makeFragmentTag(container.getId(), getItemId(position));
        return fragmentManager.findFragmentByTag(fragmentTag);
    }

}
