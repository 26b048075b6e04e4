/*
 * Serves a list of fragments to a ViewPager by position, with getCount read from the list.
 * Fragments added after the adapter is attached appear only once notifyDataSetChanged is called.
 */
package com.meltatec.red.utlis;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs' pages, in the order they were added. The fragments hear setUserVisibleHint, which
 * they load their pages on.
 */
public class BottomAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public BottomAdapter(FragmentManager fm) {
        // In this mode the pager resumes the neighbouring fragments as well and reports which one
        // is visible through setUserVisibleHint, instead of keeping only the current page in
        // RESUMED.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * This is the live list, so changing it changes the pages.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
