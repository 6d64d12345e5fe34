package xc

/**
 * A behavior that a presenter keeps, by a key class, until its view goes away; onDetach
 * releases what it holds.
 */
interface MenuItemBehavior {
    fun onDetach() {}
}
