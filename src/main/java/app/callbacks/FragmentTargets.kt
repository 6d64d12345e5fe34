package app.callbacks

import app.ui.base.BaseFragment

/** The context a dialog of the fragment is built on. */
fun BaseFragment<*>.requireDialogContext() = requireContext()
