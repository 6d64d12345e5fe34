package prirelor.gmmp.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * The library tab in front changed: its colour and the menu follow.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final LibraryFragment fragment;

    public PageChangeListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.selectedPage = position;
        fragment.highlightTab(position);
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
