package app.adapter

/**
 * The item-action callbacks of a list screen: made by the screen's state and handed through the
 * view and adapter to each row's view holder.
 */
class ItemActionHelper
