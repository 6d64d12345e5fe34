package app.callbacks

/** Shows the settings screen on top again (its preferences re-read). */
fun prirelor.gmmp.ui.settings.SettingsPresenter.refresh() {
    if (!screenStack.empty()) view?.showScreen(screenStack.peek())
}
