package app.callbacks

import app.ui.base.BasePresenter

/** Whether the presenter's view is attached (its behaviours can be built). */
fun BasePresenter<*>.isReady(): Boolean = view != null
