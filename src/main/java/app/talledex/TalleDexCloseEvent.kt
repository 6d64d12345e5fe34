/*
 * Immutable event carrying one type string; equality compares only type.
 */
package app.talledex

public data class TalleDexCloseEvent(
    public val type: String
)
