package prirelor.gmmp.ui.shared.behavior.lifecycle.fab

import cd.FabController
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior

/**
 * This behavior binds the FAB actions.
 *
 * @param fabController The FAB controller
 */
class FabBehavior(
    val fabController: FabController,
    private val onShow: () -> Unit,
    private val onHide: (() -> Unit)?
) : LifecycleBehavior() {

  override fun setupActions() {
    // Passes both callbacks to the controller unchanged.
    fabController.bindActions(onShow, onHide)
  }
}
