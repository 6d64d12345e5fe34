package scroll

/** See je.ScrollableView. */
typealias ScrollableView = je.ScrollableView
