/*
 * Provides an abstract host fragment that binds itself to a ContainerViewModel presenter and
 * places one child fragment, supplied by the subclass, into R.id.container. Menu inflation, item
 * selection, key events, observer registration and current-fragment lookup are all passed to
 * MenuHostDefaults with this fragment as the host. The subtitle stored by prepareMenu is also what
 * getFragmentTag returns, so callers that read the tag see the most recently prepared subtitle.
 */
package app.contracts

import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.compat.DeferredValue
import app.container.MenuHost.MenuHostDefaults
import app.container.MenuLifecycleObserver
import app.support.CommonUtils
import app.ui.base.BaseFragment
import prirelor.gmmp.R

abstract class BaseContainerFragment : BaseFragment<ContainerViewModel>(), ViewContract {

    /**
     * Reads childFragmentManager once, on first use, and returns that same instance from
     * getHostFragmentManager afterwards.
     */
    private val lazyFragmentManager: FragmentManager by lazy { childFragmentManager }
    private var subtitle: String = "";

    companion object {
        const val defaultIndex = 0;
    }

    override fun onMenuItemSelected(s: String, item: MenuItem): Boolean {
        return MenuHostDefaults.dispatchMenuItem(this, s, item)
    }

    override fun onCreateMenu(s: String, inflater: MenuInflater, menu: Menu) {
        MenuHostDefaults.inflateMenu(this, s, inflater, menu);
    }

    override fun setupContent() {
        // ViewModelProvider keeps the Factory across configuration changes, so a presenter stored
        // in it is reused rather than rebuilt; a new one is created only when the factory holds
        // none.
        val factory = ViewModelProvider(this).get(ContainerViewModel.Factory::class.java);
        var presenter = factory.presenter
        if (presenter == null) {
            presenter = ContainerViewModel(
                    this.requireActivity().getApplicationContext())
            factory.presenter = presenter
        }

        // The view is set again on every setup because a reused presenter may still point at an
        // earlier instance of this fragment.
        presenter.setView(this)
        this.attachPresenter(presenter)
    }

    override fun resetTransitionState() {
        // The child is added only when the child manager is empty, so a fragment the system
        // already restored is not added twice; the new child gets this fragment's own arguments.
        if (this.childFragmentManager.getFragments().size == 0) {
            val fragment = this.createContainerFragment();
            fragment.setArguments(this.getArguments());
            val transaction = this.childFragmentManager.beginTransaction()
            transaction.add(R.id.container, fragment, "Container")
            transaction.commit()
        }

        // The base reset runs after the child transaction has been committed.
        super.resetTransitionState()
    }

    abstract fun createContainerFragment(): Fragment;

    /**
     * Only stores the subtitle; getFragmentTag returns it and clearMenu sets it back to an empty
     * string.
     */
    override fun prepareMenu(subtitle: String) {
        this.subtitle = subtitle
    }

    override fun registerObserver(observer: MenuLifecycleObserver) {
        MenuHostDefaults.registerLifecycleObservers(this, observer);
    }

    override fun getCurrentFragment(): Fragment?
        {
            return MenuHostDefaults.findFragment(this)
        }

    override fun getFragmentTag(): String
        {
            return this.subtitle;
        }

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return MenuHostDefaults.dispatchKeyEvent(this, keyCode, event);
    }

    override fun getHostFragmentManager(): FragmentManager
        {
            return this.lazyFragmentManager;
        }

    override fun clearMenu() {
        this.prepareMenu("")
    }
}
