package viewmode

import kotlin.reflect.KClass
import listbehaviors.ListBehavior

/**
 * A screen with view modes. On a mode change it drops the behaviors of the old mode
 * ([removeBehavior]: those of exactly [removeType] under the key [type]) and reloads.
 */
interface ViewModePresenter {
    val state: ViewModeState
    fun removeBehavior(type: KClass<*>, removeType: KClass<*>)
    fun reload()
    fun listBehavior(): ListBehavior?
}

interface ViewModeState {
    /** The view mode chosen now. */
    fun viewMode(): Int
}

/** The toolbar part that offers the view modes (a toolbar behavior). */
interface ViewModeToolbarBehavior
