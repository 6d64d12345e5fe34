/*
 * Abstract fragment that frames a subclass-supplied content fragment with a toolbar, an app bar
 * and a progress bar. `setupContent` takes its presenter from a ViewModel, so the presenter
 * outlives configuration changes and is only re-pointed at the new fragment instance. Menu
 * creation, item selection, key events and observer registration are all delegated to
 * `MenuHostDefaults`, which works with the child fragment manager and the tag recorded by
 * `prepareMenu`.
 */
package app.screen

import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.media.AppUtils.Companion.isLandscape
import app.viewbinding.lazyId as viewAccessor
import prirelor.gmmp.R
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import app.ui.base.BaseFragment
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import app.preferences2.SettingsPreference

/**
 * Accepts navigation arguments.
 */
abstract class BaseToolbarFragment : BaseFragment<ToolbarFragmentPresenter>(), TitledScreen {

    override val toolbar: Toolbar by viewAccessor(R.id.toolbar)
    override val toolbarScrollView: View by viewAccessor(R.id.toolbar_scroll_view)
    private val appBarLayout: AppBarLayout by viewAccessor(R.id.appbar_layout)
    val progressBar: MaterialProgressBar by viewAccessor(R.id.progress_bar)

    /**
     * The empty string means no menu tag. It is set by `prepareMenu`, cleared by
     * `clearFragmentTag` and `clearMenu`, and read back through `getFragmentTag`.
     */
    private var currentTag: String = ""
    override val mainStatusBar: View by viewAccessor(R.id.main_status_bar)

    override fun onLayoutReset() : Boolean {
        return true
    }

    private val childFragmentManagerLazy = lazy {
        childFragmentManager
    }

    override val contentFragmentManager: FragmentManager
        get() {
            return childFragmentManagerLazy.value
        }

    override fun resetTransitionState() {
        // The content fragment is added only when the child manager holds none, so child fragments
        // that were restored are not duplicated. The new fragment receives this fragment's own
        // arguments.
        if (childFragmentManager.fragments.isEmpty()) {
            val fragment = createContentFragment()
            fragment.arguments = arguments
            childFragmentManager.beginTransaction()
                    .add(R.id.toolbar_fragment_container, fragment, "Container")
                    .commit()
        }
        super.resetTransitionState()
    }

    abstract fun createContentFragment(): Fragment

    override fun getToolbarView(): View {
        return toolbar
    }

    override fun isBrowsable(): Boolean {
        return false
    }

    /**
     * Passing false still makes the bar visible, but in determinate mode; only `hideProgressBar`
     * hides it.
     */
    override fun isIndeterminate(indeterminate: Boolean) {
        progressBar.isIndeterminate = indeterminate
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * Does nothing, so the presenter's `pauseObservers` call leaves the progress bar as it is.
     */
    override fun hideProgress() {}

    override fun clearFragmentTag() {
        currentTag = ""
    }

    override fun refresh() {
        // Collapses the app bar with animation; the presenter calls this on a true
        // `UpdateCacheEvent`.
        appBarLayout.setExpanded(false, true)
    }

    override fun setupContent() {
        val viewModelState = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
                .get(ToolbarFragmentPresenter.ViewModelState::class.java)
        var current = viewModelState.presenter
        // The presenter is built only on the first setup. Orientation at that moment decides which
        // type is built, and a later rotation keeps that choice. Missing arguments become an empty
        // `Bundle`.
        if (current == null) {
            current = if (isLandscape()) {
                SettingsPreference(requireActivity().applicationContext, arguments ?: Bundle())
            } else {
                ToolbarFragmentPresenter(requireActivity().applicationContext, arguments ?: Bundle())
            }
            viewModelState.presenter = current
        }
        // Runs on every setup, so a reused presenter drives this new fragment instance rather than
        // a destroyed one.
        current.setView(this)
        attachPresenter(viewModelState.presenter)
    }

    // The options menu of the content fragment (app.container.MenuHost).
    override fun getHostFragmentManager(): FragmentManager = contentFragmentManager

    override fun getCurrentFragment(): Fragment? = MenuHostDefaults.findFragment(this)

    override fun getFragmentTag(): String = currentTag

    /**
     * Also used by `clearMenu` with "", which has the same effect as `clearFragmentTag`.
     */
    override fun prepareMenu(tag: String) {
        currentTag = tag
    }

    override fun clearMenu() = prepareMenu("")

    override fun onMenuItemSelected(tag: String, item: MenuItem): Boolean =
        MenuHostDefaults.dispatchMenuItem(this, tag, item)

    override fun onCreateMenu(tag: String, inflater: MenuInflater, menu: Menu) =
        MenuHostDefaults.inflateMenu(this, tag, inflater, menu)

    override fun registerObserver(observer: MenuLifecycleObserver) =
        MenuHostDefaults.registerLifecycleObservers(this, observer)

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean =
        MenuHostDefaults.dispatchKeyEvent(this, keyCode, event)
}
