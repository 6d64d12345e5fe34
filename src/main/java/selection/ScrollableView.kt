package selection

/** See je.ScrollableView. */
typealias ScrollableView = je.ScrollableView
