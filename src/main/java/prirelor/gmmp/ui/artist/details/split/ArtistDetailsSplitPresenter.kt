/*
 * Artist details presenter that, once its view exists, registers a StatusBarSplitBehavior under
 * the LifecycleBehavior key.
 */
package prirelor.gmmp.ui.artist.details.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.artist.details.ArtistDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class ArtistDetailsSplitPresenter(
    context: Context,
    bundle: Bundle

) : ArtistDetailsPresenter(context, bundle) {

    /**
     * Overrides the parent's onViewReady without calling super, and adds nothing while the view is
     * null.
     */
    override fun onViewReady() {
        (super.view)?.let { view ->
            addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(view))
        }
    }
}
