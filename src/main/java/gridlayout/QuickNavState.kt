/*
 * Holds one mutable ListItem for quick navigation, null until it is assigned.
 */
package gridlayout

import app.widgets.ListItem

data class QuickNavStateImpl(
    var quickNavMetadataLinesModel: ListItem? = null
)
