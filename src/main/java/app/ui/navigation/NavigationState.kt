package app.ui.navigation

import prirelor.gmmp.R

/** State of the tabbed main screen that keeps now playing in a bottom sheet. */
class NavigationState : PageState() {
    override fun itemCount(): Int = R.layout.main_screen_tabs_sheet
}
