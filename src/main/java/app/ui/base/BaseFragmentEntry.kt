/*
 * Names a fragment class together with its arguments bundle.
 */
package app.ui.base

import android.os.Bundle
import kotlin.reflect.KClass

data class BaseFragmentEntry(
    val fragName: String,
    val fragClass: KClass<*>,
    val arguments: Bundle
)
