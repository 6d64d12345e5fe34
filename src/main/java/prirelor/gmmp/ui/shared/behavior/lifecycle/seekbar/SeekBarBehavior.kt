/*
 * Sets the given change listener on a seek bar each time the behavior resumes.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.seekbar

import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import seekbar.SeekBarChangeListener
import seekbar.SeekBarHost
import views.SeekBarView

class SeekBarBehavior(
  seekBarView: SeekBarView,
  private val changeListener: SeekBarChangeListener
) : LifecycleBehavior() {

  /**
   * The view is used only through its SeekBarHost type.
   */
  private val seekBar: SeekBarHost = seekBarView

  override fun onResume() {
    seekBar.setListener(changeListener)
  }

}
