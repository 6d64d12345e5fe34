package app.library

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import app.viewbinding.lazyId
import com.google.android.material.tabs.TabLayout
import prirelor.gmmp.R

class TabbedFragment : BaseFragment<LibraryFragment>(), MenuHost {

    override val toolbar by lazyId<Toolbar>(R.id.toolbar)
    override val viewPager by lazyId<ViewPager>(R.id.viewpager)
    override val tabLayout by lazyId<TabLayout>(R.id.tabs)
    override val mainStatusBar by lazyId<View>(R.id.main_status_bar)
    private val lazyHost = lazy(LazyInitializer(this, 0))
    private var title = ""

    override fun isLandscape() = true

    override fun setupContent() {
        // The presenter is kept in a ViewModel so it survives configuration changes
        val holder = ViewModelProvider(this)[LibraryFragment.Holder::class.java]
        // A held presenter is reused after recreation. The application context keeps the ViewModel
        // from holding the activity, and missing arguments become an empty Bundle.
        val presenter = (holder.presenter ?: LibraryFragment(requireActivity().applicationContext, arguments ?: Bundle()).also { holder.presenter = it }) as LibraryFragment
        presenter.attach(this)
        attachPresenter(presenter)
    }

    /**
     * The title is a plain field, so it is lost whenever the fragment is recreated.
     */
    override fun setSearchText(t: String) = run { title = t }

    override fun getPagerAdapter() = lazyHost.value as FragmentManager

    override fun getSearchText() = title

    /**
     * Clearing the menu only resets the stored title.
     */
    override fun clearMenu() = setSearchText("")

    override fun isMenuEnabled() = false

    override fun getHeaderView(): View = toolbar

    override fun getToolbarView(): View = toolbar
}
