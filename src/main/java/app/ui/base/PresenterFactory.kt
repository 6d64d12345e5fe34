package app.ui.base

/**
 * The ViewModel a screen keeps its presenter in, so the presenter outlives configuration changes;
 * each screen names its own subclass.
 */
open class PresenterFactory<T> : PresenterViewModel<T>()
