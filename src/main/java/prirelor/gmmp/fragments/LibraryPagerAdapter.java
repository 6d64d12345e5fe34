/*
 * Feeds a ViewPager from a map of tab position to a Pair of title and Fragment class. getItem
 * makes each page through its class's no-argument constructor. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page in front is resumed.
 */
package prirelor.gmmp.fragments;

import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * The library tabs: position to (title, page class), each page made when first shown.
 */
public class LibraryPagerAdapter extends FragmentPagerAdapter {
    private final HashMap pages;

    public LibraryPagerAdapter(FragmentManager fragmentManager, HashMap pages) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    private Pair page(int position) {
        // Positions are looked up as Integer keys, so every position from 0 to size minus one
        // needs an entry.
        return (Pair) pages.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return (Fragment) ((Class) page(position).second).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make library page " + position, e);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) page(position).first;
    }
}
