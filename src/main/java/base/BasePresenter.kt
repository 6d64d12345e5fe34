package base

/** The program's presenter base (app.ui.base.BasePresenter) as the callback classes name it, any view. */
typealias BasePresenter = app.ui.base.BasePresenter<*>
