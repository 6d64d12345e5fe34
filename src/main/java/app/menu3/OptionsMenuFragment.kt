/*
 * Fragment variant of ComposerDetailsFragment that chooses one of two layouts from isGridLayout
 * and turns item selection off. It trims the options menu to match the layout, and once a view
 * exists it registers a PlaybackHandler for BaseAdViewModel.
 */
package app.menu3

import android.content.Context
import android.os.Bundle
import android.view.Menu
import app.composer.ComposerDetailsFragment
import app.event.CountEvent
import app.playback.PlaybackHandler
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.R

class OptionsMenuFragment(context: Context, actionProvider: Bundle) : ComposerDetailsFragment(context, actionProvider) {
    override val layoutResId: Int
      get() = if (this.isGridLayout) 2131492960 else 2131492958

    override val canSelect: Boolean
        get() = false

    public override fun filterMenu(menu: Menu) {
        // The shuffled-enqueue action is hidden whenever CountEvent reports a count of zero.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.action_enqueue_shuffled)?.setVisible(false)
        }

        // `isGridLayout xor true` equals `!isGridLayout`, so these six actions show only in the
        // list layout; `?.` skips any id the inflated menu lacks.
        menu.findItem(R.id.action_play)?.setVisible(this.isGridLayout xor true)
        menu.findItem(R.id.action_play_next)?.setVisible(this.isGridLayout xor true)
        menu.findItem(R.id.action_enqueue)?.setVisible(this.isGridLayout xor true)
        menu.findItem(R.id.action_shuffle)?.setVisible(this.isGridLayout xor true)
        menu.findItem(R.id.action_add_to_playlist)?.setVisible(this.isGridLayout xor true)
        menu.findItem(R.id.action_tag_editor)?.setVisible(this.isGridLayout xor true)
    }

    public override fun onViewSet() {
        val target = this.view
        if (target != null) {
            // Registration needs a non-null view, so a call made before the view exists registers
            // nothing.
            this.registerItem(BaseAdViewModel::class, PlaybackHandler(target))
        }
    }
}
