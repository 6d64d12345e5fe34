/*
 * Shows a ViewPager's pages as a vertical, scrollable column of text or icon tabs and keeps the
 * highlighted tab in step with the pager. setViewPager takes over the pager's single page-change
 * listener, builds one TabView per adapter page through notifyDataSetChanged, and forwards every
 * pager callback to the listener given in setOnPageChangeListener. Tab clicks move the pager, and
 * the pager's selection callback comes back through onPageSelected into setCurrentItem, which
 * marks the tab and posts a scroll that centres it. onMeasure decides whether short tab lists are
 * stretched to fill the height, and a pending centring Runnable is re-posted on attach and removed
 * on detach.
 */
package com.viewpagerindicator;

import prirelor.gmmp.R;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class VertTabPageIndicator extends ScrollView implements PageIndicator {
    /** Title text used when the adapter gives no title or the page has an icon. */
    private static final CharSequence EMPTY_TITLE = "";
    /**
     * Interface for a callback when the selected tab has been reselected.
     */
    public interface OnTabReselectedListener {
        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position Position of the reselected tab.
         */
        void onTabReselected(int position);
    }
    /**
     * A tap on a tab other than the current page moves the pager, and the resulting selection
     * callback updates the highlight. A tap on the tab already shown only notifies the reselect
     * listener, if one is set.
     */
    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            VertTabPageIndicator.TabView tabView = (VertTabPageIndicator.TabView)view;
            if (mViewPager.getCurrentItem() != tabView.mIndex) {
                mViewPager.setCurrentItem(tabView.mIndex);
            } else if (mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(tabView.mIndex);
            }
        }
    };
    /**
     * Vertical column that holds the TabViews in adapter order, so a child's index equals its page
     * position.
     */
    private final IcsLinearLayout mTabLayout;
    ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    int mMaxTabWidth;
    /**
     * Last position passed to setCurrentItem; notifyDataSetChanged clamps it when the adapter
     * shrinks.
     */
    private int mSelectedTabIndex;
    /**
     * Centring scroll that has been posted but not yet run; null once it runs, so attaching does
     * not re-post a finished scroll.
     */
    Runnable mTabSelector;
    VertTabPageIndicator.OnTabReselectedListener mTabReselectedListener;
    /**
     * Style attribute handed to every TabView constructor; changing it affects only tabs built
     * afterwards.
     */
    int mStyleId = R.attr.vpiTabPageIndicatorStyle;

    public VertTabPageIndicator(Context context) {
        this(context, null);
    }

    public VertTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabLinearLayoutStyle);
        this.mTabLayout.setOrientation(LinearLayout.VERTICAL);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the column is as wide as its widest tab
        // and as tall as this view.
        this.addView(this.mTabLayout, new ViewGroup.LayoutParams(-2, -1));
    }

    public void setOnTabReselectedListener(VertTabPageIndicator.OnTabReselectedListener listener) {
        this.mTabReselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // By default the viewport is filled only when the height is fixed.
        boolean lockedExpanded = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        final int oldHeight = getMeasuredHeight();
        final int childCount = this.mTabLayout.getChildCount();
        // Zero or one tab keeps the default chosen from the height mode. A measure spec of 0 is
        // UNSPECIFIED, so each tab reports its natural height. Viewport filling is turned on when
        // the tabs' total height is below (n-1)/n of the screen height: with 4 tabs on a 1920 px
        // screen the limit is 1440, so tabs totalling 1200 px are stretched and tabs totalling
        // 1500 px scroll.
        if (childCount >= 2) {
            int calculatedHeight = 0;
            for(int i = 0; i < childCount; ++i) {
                View child = this.mTabLayout.getChildAt(i);
                int childMeasureSpec = 0;
                child.measure(childMeasureSpec, childMeasureSpec);
                calculatedHeight += child.getMeasuredHeight();
            }
            lockedExpanded = calculatedHeight < (int)(getResources().getDisplayMetrics().heightPixels * ((float)(childCount - 1) / (float)childCount));
        }
        this.setFillViewport(lockedExpanded);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newHeight = getMeasuredHeight();
        // Stretching changes each tab's top, so after a height change the selected tab is
        // re-centred from its new position.
        if (lockedExpanded && oldHeight != newHeight) {
            this.setCurrentItem(this.mSelectedTabIndex);
        }
    }

    /**
     * Only setCurrentItem calls this, and only with an index that has a child, so tabView is never
     * null. Each call replaces the pending scroll.
     */
    private void animateToTab(int position) {
        final View tabView = this.mTabLayout.getChildAt(position);
        if (this.mTabSelector != null) {
            this.removeCallbacks(this.mTabSelector);
        }

        this.mTabSelector = new Runnable() {
            public void run() {
                // Puts the tab's middle at the view's middle: a tab with top 600 and height 100 in
                // a 1000 px view gives 600 - 450 = 150. ScrollView clamps values outside the
                // scrollable range.
                int scrollPos = tabView.getTop() - (VertTabPageIndicator.this.getHeight() - tabView.getHeight()) / 2;
                scrollTo(0, scrollPos);
                mTabSelector = null;
            }
        };
        // Posting defers the scroll until layout has given the tab its final top and height.
        this.post(this.mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mTabSelector != null) {
            this.post(this.mTabSelector);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mTabSelector != null) {
            this.removeCallbacks(this.mTabSelector);
        }

    }

    /**
     * The 1.0 weight shares any extra height equally among the tabs when the viewport is filled.
     * An icon is drawn at the tab's left with its intrinsic size.
     */
    private void addTab(int index, CharSequence title, int iconResId) {
        final VertTabPageIndicator.TabView tabView = new VertTabPageIndicator.TabView(this.getContext());
        tabView.mIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(this.mTabClickListener);
        tabView.setText(title);
        tabView.setContentDescription(title);
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        this.mTabLayout.addView(tabView, new LinearLayout.LayoutParams(-1, -2, 1.0F));
    }

    public void onPageScrollStateChanged(int arg0) {
        if (this.mListener != null) {
            this.mListener.onPageScrollStateChanged(arg0);
        }

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (this.mListener != null) {
            this.mListener.onPageScrolled(arg0, arg1, arg2);
        }

    }

    /**
     * Selection is shown on the tabs before the outside listener hears of it.
     */
    public void onPageSelected(int arg0) {
        this.setCurrentItem(arg0);
        if (this.mListener != null) {
            this.mListener.onPageSelected(arg0);
        }

    }

    public void setBackgroundStyle(int resId) {
        mStyleId = resId;
    }

    /**
     * Binding the same pager again does nothing. The previous pager loses its listener before the
     * adapter check, and a pager without an adapter is rejected.
     */
    public void setViewPager(ViewPager view) {
        if (this.mViewPager != view) {
            if (this.mViewPager != null) {
                this.mViewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener)null);
            }

            PagerAdapter adapter = view.getAdapter();
            if (adapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.mViewPager = view;
                view.setOnPageChangeListener(this);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires a bound pager, because it reads the adapter from mViewPager. Tabs are rebuilt from
     * scratch; a page with an icon gets an empty title, so only the icon shows. With 3 pages and a
     * selected index of 5, the index becomes 2; with no pages it becomes -1 and no tab is marked.
     */
    public void notifyDataSetChanged() {
        this.mTabLayout.removeAllViews();
        PagerAdapter adapter = this.mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter)adapter;
        }

        int count = adapter.getCount();

        for(int i = 0; i < count; ++i) {
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }

            CharSequence title = adapter.getPageTitle(i);
            if (title == null || iconResId != 0) {
                title = EMPTY_TITLE;
            }

            this.addTab(i, title, iconResId);
        }

        if (this.mSelectedTabIndex >= count) {
            this.mSelectedTabIndex = count - 1;
        }

        this.setCurrentItem(this.mSelectedTabIndex);
        this.requestLayout();
    }

    /**
     * If the pager is already bound, only the position changes.
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        this.setViewPager(view);
        this.setCurrentItem(initialPosition);
    }

    /**
     * The index is stored before the pager is moved, so onMeasure can re-centre on it later. Every
     * tab is visited so the previous highlight is cleared.
     */
    public void setCurrentItem(int item) {
        if (this.mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.mSelectedTabIndex = item;
            this.mViewPager.setCurrentItem(item);
            int tabCount = this.mTabLayout.getChildCount();

            for(int i = 0; i < tabCount; ++i) {
                View child = this.mTabLayout.getChildAt(i);
                boolean isSelected = i == item;
                child.setSelected(isSelected);
                if (isSelected) {
                    this.animateToTab(item);
                }
            }

        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mListener = listener;
    }

    private class TabView extends TextView {
        /**
         * Page position read by the click listener.
         */
        public int mIndex;

        public TabView(Context context) {
            super(context, null, mStyleId);
        }

        /**
         * With mMaxTabWidth at 200 and a natural width of 260, the tab is measured again at
         * exactly 200. A value of 0 or less turns the cap off.
         */
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-measure if we went beyond our maximum size.
            if (mMaxTabWidth > 0 && this.getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }

        }
    }
}
