/*
 * Genre details presenter that, once its view exists, registers a StatusBarSplitBehavior for that
 * view under the lifecycle key; with no view, it adds nothing.
 */
package prirelor.gmmp.ui.genre.details.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.genre.details.GenreDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class GenreDetailsSplitPresenter(context: Context, bundle: Bundle) : GenreDetailsPresenter(context, bundle) {
    override fun onViewReady() {
        view?.let {
            addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(it))
        }
    }
}
