// Stand-in for ViewPagerIndicator (com.viewpagerindicator, not served): the horizontal row of tabs, styled by a theme attribute.
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

public class IcsLinearLayout extends LinearLayout {
    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
