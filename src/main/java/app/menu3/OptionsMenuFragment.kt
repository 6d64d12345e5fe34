package app.menu3

import android.content.Context
import android.os.Bundle
import android.view.Menu
import app.composer.ComposerDetailsFragment
import app.event.CountEvent
import app.playback.PlaybackHandler
import app.viewmodel.BaseAdViewModel

class OptionsMenuFragment(context: Context, actionProvider: Bundle) : ComposerDetailsFragment(context, actionProvider) {
    override val layoutResId: Int
      get() = if (this.isGridLayout) 2131492960 else 2131492958

    override val canSelect: Boolean
        get() = false

    public override fun filterMenu(menu: Menu) {
        // This item is hidden when the count is zero.
        if (CountEvent.getCount() == 0) {
            menu.findItem(2131296826)?.setVisible(false)
        }

        // xor true negates the value, so these items show only when the layout is not a grid.
        menu.findItem(2131296876)?.setVisible(this.isGridLayout xor true)
        menu.findItem(2131296877)?.setVisible(this.isGridLayout xor true)
        menu.findItem(2131296825)?.setVisible(this.isGridLayout xor true)
        menu.findItem(2131296901)?.setVisible(this.isGridLayout xor true)
        menu.findItem(2131296767)?.setVisible(this.isGridLayout xor true)
        menu.findItem(2131296940)?.setVisible(this.isGridLayout xor true)
    }

    public override fun onViewSet() {
        val target = this.view
        // The view model is registered only once a target exists.
        if (target != null) {
            this.registerItem(BaseAdViewModel::class, PlaybackHandler(target))
        }
    }
}
