/*
 * Reuses the year details presenter and, once the view is ready, registers a status-bar split
 * behavior under the lifecycle key; nothing is added while the view is null.
 */
package prirelor.gmmp.ui.year.details.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior
import prirelor.gmmp.ui.year.details.YearDetailsPresenter

class YearDetailsSplitPresenter(context: Context, bundle: Bundle) : YearDetailsPresenter(context, bundle) {

    override fun onViewReady() {

        view?.let {

            addBehavior(
                    LifecycleBehavior::class,
                    StatusBarSplitBehavior(it)
            )
        }
    }
}
