package app.functions

import prirelor.gmmp.ui.settings.SettingsPresenter

/** Shows the settings screen on top again, so its preferences read their (changed) values anew. */
fun SettingsPresenter.refresh() {
    if (!screenStack.empty()) {
        view?.showScreen(screenStack.peek())
    }
}
