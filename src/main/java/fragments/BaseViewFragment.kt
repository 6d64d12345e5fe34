package fragments

/** A screen fragment of the program (app.ui.base.BaseFragment), any presenter. */
typealias BaseViewFragment = app.ui.base.BaseFragment<*>
