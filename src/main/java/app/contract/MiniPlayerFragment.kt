package app.contract

import app.miniplayer.BaseMiniPlayerFragment
import app.ui.base.BaseFragment

/**
 * The mini player above a screen's content (queue, album, genre, composer screens): the shared
 * mini player of app.miniplayer with the content fragment the subclass supplies. Its presenter,
 * gestures, media buttons and menu are the ones BaseMiniPlayerFragment sets up.
 */
abstract class MiniPlayerFragment : BaseMiniPlayerFragment() {
  /** The screen under the mini player; it receives this fragment's arguments. */
  abstract fun createChildFragment(): BaseFragment<*>

  final override fun createMiniPlayerFragment(): BaseFragment<*> = createChildFragment()
}
