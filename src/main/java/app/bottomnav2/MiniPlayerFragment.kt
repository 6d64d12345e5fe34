/*
 * A mini player bar that only inflates now_playing_bar and hides its swipe indicator whenever the
 * transition state is reset.
 */
package app.bottomnav2


import prirelor.gmmp.R
import android.view.View
import app.viewbinding.bindView
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter

class MiniPlayerFragment : BaseFragment<BasePresenter<*>>() {
    private val miniPlayerWrapper: View by bindView(R.id.mediaSwipeIndicator)

    override fun getLayoutRes(): Int = R.layout.now_playing_bar

    /** No presenter: the bar only shows its layout. */
    override fun setupContent() {}

    /**
     * The parent reset runs first, and then the swipe indicator is hidden.
     */
    override fun resetTransitionState() {
        super.resetTransitionState()
        miniPlayerWrapper.visibility = View.GONE
    }
}
