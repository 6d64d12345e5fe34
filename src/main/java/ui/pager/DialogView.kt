package ui.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragmentEntry
import com.google.android.material.tabs.TabLayout

/**
 * A screen (a fragment) that shows its content as tabbed pages: a ViewPager under a TabLayout.
 * TabPagerPresenter fills it from the host's ViewPagerState and follows the selected page.
 */
interface DialogView {
    val viewPager: ViewPager

    val tabLayout: TabLayout

    /**
     * Shows one page per entry (a new instance of its fragment class with its arguments, titled
     * with its name), reports page changes to [listener] and selects [currentItem]. The pages are
     * the screen's child fragments; the pager adapter names them "android:switcher:<pager
     * id>:<item id>" with the item id TabPagerPresenter computes.
     */
    fun setEntries(entries: List<BaseFragmentEntry>, listener: ViewPager.OnPageChangeListener, currentItem: Int) {
        val pager = viewPager
        pager.adapter = EntryPagerAdapter((this as Fragment).childFragmentManager, entries)
        tabLayout.setupWithViewPager(pager)
        pager.removeOnPageChangeListener(listener)
        pager.addOnPageChangeListener(listener)
        if (currentItem in entries.indices) {
            pager.currentItem = currentItem
        }
    }

    /** The pages of [DialogView.setEntries]. */
    class EntryPagerAdapter(fm: FragmentManager, private val entries: List<BaseFragmentEntry>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = entries.size

        override fun getItem(position: Int): Fragment {
            val entry = entries[position]
            return (entry.fragClass.java.getDeclaredConstructor().newInstance() as Fragment).apply {
                arguments = entry.arguments
            }
        }

        override fun getPageTitle(position: Int): CharSequence = entries[position].fragName

        /** Must stay equal to the id TabPagerPresenter.selectPage builds the fragment tag from. */
        override fun getItemId(position: Int): Long {
            val entry = entries[position]
            val id = entry.fragName.padEnd(6, ' ').hashCode().toLong()
            return id xor (entry.fragClass.hashCode().toLong() shl 8)
        }
    }
}
