package app.ui.presenter

import app.list.ListItem
import kotlin.reflect.KClass

/**
 * A list presenter whose menu behaviour can be swapped while it runs (the plain menu of a list
 * screen or the extended one): its behaviours by key type, its state (the host the menu acts
 * for) and its view.
 */
interface BehaviorPresenter {
    val state: MenuState
    val view: Any?

    /** Drops the behaviour of type [type] kept under [key]. */
    fun removeAction(key: KClass<out ListItem>, type: KClass<out ListItem>)

    /** Keeps [action] under [key]. */
    fun addAction(key: KClass<out ListItem>, action: ListItem)

    interface MenuState {
        /** What the menu's actions act for; null before the screen is set up. */
        val host: Any?
    }
}
