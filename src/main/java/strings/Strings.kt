package strings

import app.actions.ResourceUtils

/** The text of the string resource with this id ("" while no resources are at hand). */
fun Int.toStringF(): String = ResourceUtils.getString(this)
