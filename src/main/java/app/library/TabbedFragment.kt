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

class TabbedFragment : BaseFragment<LibraryFragment>(), LibraryView {

    override val toolbar: Toolbar by lazyId(R.id.toolbar)
    override val viewPager: ViewPager by lazyId(R.id.viewpager)
    override val tabLayout: TabLayout by lazyId(R.id.tabs)
    val mainStatusBar: View by lazyId(R.id.main_status_bar)
    private val lazyHost = lazy { childFragmentManager }
    private var title = ""

    fun isLandscape() = true

    override fun setupContent() {
        // The presenter is kept in a ViewModel so it survives configuration changes
        val holder = ViewModelProvider(this)[LibraryFragment.Factory::class.java]
        // A held presenter is reused after recreation. The application context keeps the ViewModel
        // from holding the activity, and missing arguments become an empty Bundle.
        val presenter = (holder.presenter ?: LibraryFragment(requireActivity().applicationContext, arguments ?: Bundle()).also { holder.presenter = it }) as LibraryFragment
        presenter.setView(this)
        attachPresenter(presenter)
    }

    /**
     * The title is a plain field, so it is lost whenever the fragment is recreated.
     */
    fun setSearchText(t: String) = run { title = t }

    fun getPagerAdapter(): FragmentManager = lazyHost.value

    fun getSearchText() = title

    /**
     * Clearing the menu only resets the stored title.
     */
    fun clearMenu() = setSearchText("")

    fun isMenuEnabled() = false

    fun getHeaderView(): View = toolbar

    fun getToolbarView(): View = toolbar
}
