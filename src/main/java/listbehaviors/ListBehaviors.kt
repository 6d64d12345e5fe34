package listbehaviors

import app.viewmodel.BaseAdViewModel

/** The list behaviour of a screen: which entry it shows and whether the list is expanded. */
open class ListBehavior : BaseAdViewModel() {
    var currentIndex: Int = 0
        private set
    private var expanded: Boolean = true

    fun isExpanded(): Boolean = expanded

    /** Shows the entry at [index], expanded or collapsed. */
    fun update(index: Int, expanded: Boolean) {
        currentIndex = index
        this.expanded = expanded
        refresh()
    }
}

/** Keeps the list's scroll position (registered beside ListBehavior). */
open class ListScrollBehavior : BaseAdViewModel()

/** Lets the list's rows be selected (registered beside ListBehavior). */
open class ListSelectionBehavior : BaseAdViewModel()
