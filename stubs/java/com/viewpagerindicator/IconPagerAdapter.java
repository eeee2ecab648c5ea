// Stand-in for ViewPagerIndicator's icon adapter (served only as an apklib): a pager adapter that
// gives each tab an icon.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
