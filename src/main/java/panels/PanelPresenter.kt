package panels

/** A panel's presenter; refresh shows its content again. */
interface PanelPresenter {
    fun refresh()
}
