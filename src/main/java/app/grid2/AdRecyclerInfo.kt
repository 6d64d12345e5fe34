/*
 * Carries a list's ad placement settings plus a mutable SpanLayout helper.
 */
package app.grid2

data class AdRecyclerInfo(val enabled: Boolean, val frequency: Int, val startOffsetRows: Map<Int, Int>, var adHelper: SpanLayout)
