package drag

/** See viewmode.DragUtils. */
typealias DragUtils = viewmode.DragUtils
