/*
 * Holds a replaceable list of SelectionSource definitions, empty by default.
 */
package app.menu2

internal data class MenuActionState(
    var definitions: List<SelectionSource> = emptyList(),
)
