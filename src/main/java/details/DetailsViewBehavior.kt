package details

import app.viewmodel.BaseAdViewModel

/**
 * The view behaviour of a details screen, registered under BaseAdViewModel (the "ViewBehavior" key)
 * once the screen's view is ready: it holds the details view and the screen's state.
 */
open class DetailsViewBehavior(val view: Any?, val state: Any?) : BaseAdViewModel()
