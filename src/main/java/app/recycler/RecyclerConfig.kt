package app.recycler

import app.grid2.AdRecyclerInfo
import app.grid2.GridConstants

/**
 * The grid layout of a list screen: the default layout, with [itemSpans] (row -> span) for the
 * leading rows (a header row that spans the whole width, for example).
 */
fun RecyclerConfig(itemSpans: Map<Int, Int> = GridConstants.defaultLayout.startOffsetRows): AdRecyclerInfo =
    GridConstants.defaultLayout.copy(startOffsetRows = itemSpans)
