/*
 * Extends the composer details presenter so that, once ready, it attaches a split status bar
 * behavior to its view.
 */
package prirelor.gmmp.ui.composer.details.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.composer.details.ComposerDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class ComposerDetailsSplitPresenter(context: Context, bundle: Bundle?) :
    ComposerDetailsPresenter(context, bundle) {

    override fun onViewReady() {
        // With no view attached, let skips the call and nothing is added.
        view?.let { addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(it)) }
    }
}
