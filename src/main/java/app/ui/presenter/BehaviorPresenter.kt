package app.ui.presenter

import app.list.ListItem
import kotlin.reflect.KClass

/**
 * A list presenter whose menu behaviour can be swapped while it runs (the plain menu of a list
 * screen or the extended one): its behaviours by key type, its state (the host the menu acts
 * for) and its view (read through app.callbacks' bridge, as BasePresenter keeps it in a field).
 * A BasePresenter's removeHandlers and registerItem implement the two registry members.
 */
interface BehaviorPresenter {
    val state: MenuState

    /** Drops the behaviour of type [type] kept under [key] (a presenter's removeHandlers). */
    fun removeAction(key: KClass<out ListItem>, type: KClass<out ListItem>) = removeHandlers(key, type)

    /** Keeps [action] under [key] (a presenter's registerItem). */
    fun addAction(key: KClass<out ListItem>, action: ListItem) = registerItem(key, action)

    fun removeHandlers(holderType: KClass<out ListItem>, handlerType: KClass<out ListItem>)

    fun registerItem(clazz: KClass<out ListItem>, item: ListItem)

    interface MenuState {
        /** What the menu's actions act for; null before the screen is set up. */
        val host: Any?
    }
}
