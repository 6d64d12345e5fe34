// Stand-in for the PagerSlidingTabStrip library: a row of tab titles over a ViewPager, the current one marked by colour; tapping a tab selects its page.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabReselectedListener reselectedListener;
    private boolean allCaps = true;
    /**
     * Used as 12 px, where the library turns its default of 12 sp into pixels; the padding of 24
     * likewise stays pixels, not dp.
     */
    private int textSize = 12;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;
    private int indicatorColor;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding = 24;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, offset, pixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        // A pager without an adapter leaves the strip empty, where the library's setViewPager
        // throws.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? (allCaps ? title.toString().toUpperCase() : title) : "");
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> {
                if (pager.getCurrentItem() == position && reselectedListener != null) {
                    reselectedListener.onTabReselected(position);
                } else {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Indicator colour and height and underline height are only stored here; the library draws
     * them.
     */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
    }

    public void setDividerColorResource(int resId) {
    }

    /**
     * Tabs already shown keep their old style until notifyDataSetChanged rebuilds them; the
     * library restyles them at once.
     */
    public void setTextSize(int sizePx) {
        textSize = sizePx;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
    }

    public int getTabPaddingLeftRight() {
        return tabPadding;
    }
}
