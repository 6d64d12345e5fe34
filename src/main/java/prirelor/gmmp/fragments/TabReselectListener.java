/*
 * When the tab in front is tapped again, asks the `LibraryFragment` for its current page and, if
 * that page's view holds an `AbsListView` under `android.R.id.list`, jumps the list to its first
 * row.
 */
package prirelor.gmmp.fragments;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Tapping the tab in front again scrolls its list back to the top.
 */
public class TabReselectListener implements PagerSlidingTabStrip.OnTabReselectedListener {
    private final LibraryFragment fragment;

    public TabReselectListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(int position) {
        Fragment page = fragment.getCurrentPage();
        // The page may be null or have no view yet, and it may have no list under that id; in
        // those cases nothing happens.
        if (page != null && page.getView() != null) {
            android.view.View list = page.getView().findViewById(android.R.id.list);
            if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(0);
            }
        }
    }
}
