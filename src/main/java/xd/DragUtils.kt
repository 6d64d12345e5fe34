package xd

/** See viewmode.DragUtils. */
typealias DragUtils = viewmode.DragUtils
