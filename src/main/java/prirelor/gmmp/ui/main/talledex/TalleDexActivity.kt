/*
 * Hosts one fragment in the navigation_root slot. TalleDexPresenter chooses the fragment and
 * passes it in through showItem. The presenter lives in a view model and is built once from the
 * intent extras, or from an empty Bundle when there are none. It answers the caller through
 * setResultAndFinish and shows the dialogs it receives through showSearchState. onCreate sets the
 * layout, attaches the presenter, and then styles the slot with the stored colour theme's window
 * background.
 */
package prirelor.gmmp.ui.main.talledex

import app.ui.base.BaseFragment
import app.ui.base.PresenterActivity
import app.event.TextHolder
import app.talledex.SearchScreen
import app.helpers.ViewHelper.setupWindowInsets
import app.util3.DebugLog
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import app.util.AppUtils.isAtLeastSdk
import app.actions.DialogFactory.showDialog
import app.viewbinding.bindView

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Size
import android.view.ViewGroup

import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider

import prirelor.gmmp.R

/**
 * Shows one fragment chosen by TalleDexPresenter and hands results back to its caller.
 */
class TalleDexActivity : PresenterActivity<TalleDexPresenter>(),
    SearchScreen {

    val holderFragmentSlot: ViewGroup by bindView(R.id.navigation_root)

    override fun onSystemUiVisibilityChange(visibility: Int) {
    }

    override fun applyTheme() {
    }

    /**
     * The size is in pixels, taken from the current display metrics.
     */
    override fun getScreenSize(): Size = Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)

    override fun isDetached(): Boolean = isDestroyed

    /** The shown fragment reloads its content. */
    override fun refreshContent() {
        (supportFragmentManager.findFragmentById(R.id.navigation_root) as? BaseFragment<*>)?.refreshContent()
    }

    /**
     * TalleDexPresenter calls this for each ResultEvent. The caller receives the result once this
     * activity closes.
     */
    override fun setResultAndFinish(
        resultCode: Int,
        data: Intent?
    ) {
        setResult(resultCode, data)
        finish()
    }

    /**
     * Replacing keeps a single fragment in the slot. The change is not added to the back stack, so
     * Back does not return to an earlier fragment.
     */
    override fun showItem(item: BaseFragment<*>) {
        supportFragmentManager.commit {
            replace(R.id.navigation_root, item)
        }
    }

    /**
     * Nothing is shown while the activity is finishing. Errors from the dialog are logged instead
     * of being thrown.
     */
    override fun showSearchState(loadingDialog: TextHolder) {
        if (!isFinishing) {
            try {
                showDialog(this, loadingDialog)
            } catch (e: Throwable) {
                DebugLog.logErrorWithCause("safeRun", e.message, e)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelProvider = ViewModelProvider(this)

        var factory = viewModelProvider[TalleDexPresenter.TalleDexPresenterFactory::class.java]

        // The presenter survives configuration changes inside the view model.
        val presenter = factory.presenter ?: TalleDexPresenter(applicationContext, intent.extras ?: Bundle()).also {
            // The presenter is stored only when the view model had none, so a re-created activity
            // keeps the same presenter and its arguments.
            factory.presenter = it
        }

        presenter.setView(this)

        setContentView(R.layout.activity_talledex)

        attachPresenter(presenter)

        window.statusBarColor = Color.TRANSPARENT

        // The window insets are applied to the slot only on SDK 36 and later. On older versions
        // the slot keeps its layout padding.
        val edgeToEdge = isAtLeastSdk(36)

        if (edgeToEdge) {
            setupWindowInsets(holderFragmentSlot)
        }

        // The slot is read only here, after setContentView has set the layout that holds
        // navigation_root.
        holderFragmentSlot.setBackgroundColor(
            ThemeManager.getInstance(this).colorTheme.windowBackground
        )

    }

}
