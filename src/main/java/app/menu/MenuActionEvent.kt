package app.menu

/**
 * Posted by a screen whose toolbar is ready: the main screen's navigation host puts its
 * navigation icon (back arrow or drawer toggle) on [value]'s toolbar.
 */
class MenuActionEvent(@JvmField val value: ScrollableView)
