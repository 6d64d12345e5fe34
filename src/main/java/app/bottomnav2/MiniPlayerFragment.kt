package app.bottomnav2

import android.view.View
import app.viewbinding.bindView

class MiniPlayerFragment : BaseFragment() {
    private val miniPlayerWrapper: View by bindView(R.id.mediaSwipeIndicator)

    override fun getLayoutResId(): Int = R.layout.now_playing_bar

    /**
     * Hides the swipe indicator after the base class resets transition state.
     */
    override fun resetTransitionState() {
        super.resetTransitionState()
        miniPlayerWrapper.visibility = View.GONE
    }
}
