package app.widget

import app.dispatch3.MediaHelpers

/**
 * One control button of a widget: the view, its icon, the command it sends, its tint and its
 * visibility. A hidden control has a negative command.
 */
data class ListItem(
    val viewId: Int,
    val imageId: Int,
    val command: Int,
    val imageColorFilter: Int,
    val visibility: Int
) {
    /** The command's name, read out for the button. */
    fun getContentDescription(): String = if (command < 0) "" else MediaHelpers.getCommandName(command)
}
