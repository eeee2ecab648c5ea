/*
 * Supplies titles for five fixed tabs; both the page count and the titles come from TITLES.
 */
package com.galvovex.bjkx.bast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabAdapter  extends FragmentPagerAdapter {
    public static final String[] TITLES = { "业界", "移动", "研发","程序员" ,"云计算"};

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Modulo wraps any index; position 7 gives 7 % 5 = 2, the third title.
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

}
