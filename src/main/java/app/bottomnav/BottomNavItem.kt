/*
 * Holds one bottom-navigation entry (two label texts, a navigation key and a library view) and
 * compares field by field, so items with equal contents count as the same item.
 */
package app.bottomnav

import app.norrolix.LibraryView
import app.media.NavItemLike
import app.nav.screens.NavigationEntry
import provider.IdProvider

class BottomNavItem(
    override val text: String,
    override val secondaryText: String,
    val navKey: NavigationEntry,
    val libraryView: LibraryView,
) : NavItemLike, IdProvider {
    /**
     * The id depends only on libraryView, so two unequal items with the same view report the same
     * id.
     */
    override fun getId(): Long = libraryView.hashCode().toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BottomNavItem) return false

        if (text != other.text) return false
        if (secondaryText != other.secondaryText) return false
        if (navKey != other.navKey) return false
        if (libraryView != other.libraryView) return false

        return true
    }

    /**
     * Mixes the same four fields that equals compares, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + secondaryText.hashCode()
        result = 31 * result + navKey.hashCode()
        result = 31 * result + libraryView.hashCode()
        return result
    }

    override fun toString(): String {
        return "LibraryBottomNavItem(text=$text, secondaryText=$secondaryText, navKey=$navKey, libraryView=$libraryView)"
    }
}
