/*
 * Holds a title, a mutable ArrayList of items, integer initial selections and a
 * MenuSelectionHandler callback.
 */
package app.event

import app.nowplaying.MenuSelectionHandler

data class ShowMultiChoiceListDialogEvent(val title: String, val items: ArrayList<String>,
                                           val initialSelections: List<Int>, val callback: MenuSelectionHandler): TextHolder()
