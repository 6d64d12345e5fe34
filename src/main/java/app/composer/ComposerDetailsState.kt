/*
 * Holds the state that ComposerDetailsFragment and its registered handlers share: the composer and
 * filter the fragment's constructor sets, plus pager, container and media-button state. The last
 * tab index and the layout style live in preferences, so they persist across screens, while saved
 * pager arguments are kept only in memory between saveState and restoreState.
 */
package app.composer

import android.os.Bundle
import app.container.ContainerBehaviorState
import app.filter.MediaFilter as EntityInsertAdapter
import app.norrolix.LibraryViewRegistry
import app.media.Folder
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import prirelor.gmmp.R
import settings.AppPreferences
import preferences.IntPreference
import ui.pager.PagerHost
import ui.pager.ViewPagerState
import app.compat.withSplitSuffix
import app.work.ViewStateHost
import optional.Preference

class ComposerDetailsState :
  PagerHost,
  ButtonStateProvider,
  ViewStateHost {
  /**
   * Reading filter or composer before the fragment sets it throws
   * UninitializedPropertyAccessException.
   */
  lateinit var filter: EntityInsertAdapter

  lateinit var composer: Folder

  private var args: Bundle? = null

  val containerState = ContainerBehaviorState().apply { fragmentTag = "" }

  override val pagerState = ViewPagerState(0)

  override var viewPagerLastIndex: Int by IntPreference("composerDetails_lastTabIndex", 0)

  override val fragmentEntriesProvider = LibraryViewRegistry.viewSelectStateFor("viewSelectState_composerNorroLix")

  /**
   * Defaults to 2, which the fragment treats as grid layout; the key is passed through
   * withSplitSuffix before use.
   */
  val layoutStyle =
    AppPreferences.preferenceStore()
      .intPreference(2, "composerDetails_layoutStyle".withSplitSuffix())

  override fun layoutStylePreference(): Preference<Int> = layoutStyle

  fun getCurrentPosition(): Int {
    return viewPagerLastIndex
  }

  fun setCurrentPosition(position: Int) {
    viewPagerLastIndex = position
  }

  override fun saveState(): Bundle? {
    return args
  }

  override fun restoreState(state: Bundle?) {
    args = state
  }

  val menuHolder = MediaButtonState(R.id.media_button_toolbar)

  override fun getViewState(): ContainerBehaviorState = containerState

  override fun getConfig(): MediaButtonState = menuHolder
}
