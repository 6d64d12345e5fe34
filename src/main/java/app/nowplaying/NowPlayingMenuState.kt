package app.nowplaying

import app.menu2.SelectionSource

/**
 * The now playing screen's extra menu entries: the actions of the hidden buttons that no media
 * button already offers. The presenter sets them; the menu controller adds one menu item each.
 */
class NowPlayingMenuState(initial: List<SelectionSource>?) {
    @JvmField
    var items: List<SelectionSource> = initial ?: emptyList()

    /** The same entries, under the presenter's name. */
    var definitions: List<SelectionSource>
        get() = items
        set(value) {
            items = value
        }
}
