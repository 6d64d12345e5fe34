// Stand-in for ViewPagerIndicator (com.viewpagerindicator, not served): a pager adapter whose pages have icons.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
